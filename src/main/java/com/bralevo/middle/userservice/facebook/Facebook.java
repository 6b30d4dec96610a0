/*
 * Holds Facebook SDK login support and is created reflectively by getInstance from a class name.
 * init creates the CallbackManager, and onActivityResult forwards activity results to it, so init
 * must be called first. sendFacebookEvent reports a button press as an analytics event that is
 * always tagged with the home screen name. FacebookLoginResult carries the user name and session
 * token of a login.
 */
package com.bralevo.middle.userservice.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import rx.Single;

public class Facebook {
    private static final String HOME_SCREEN = "Home Screen";
    /**
     * Package-private so other classes in this package can reach it. It stays null until init
     * runs, and until then onActivityResult throws NullPointerException.
     */
    CallbackManager callbackManager;
    private Analytics analytics;
    protected MiddleLayer middleLayer;

    public Facebook(Analytics analytics, MiddleLayer middleLayer) {
        this.analytics = analytics;
        this.middleLayer = middleLayer;
    }

    public void init() {
        callbackManager = CallbackManager.Factory.create();
    }

    public Single<FacebookLoginResult> doLogin(Activity activity) {
        return Single.error(new Throwable("Not implemented"));
    }

    public Single<FacebookLoginResult> doRegistration(Activity activity) {
        return Single.error(new Throwable("Not implemented"));
    }


    void sendFacebookEvent(String buttonName) {
        // The event name is the button name passed in. screenName is fixed to "Home Screen"
        // whichever screen calls this.
        AnalyticsEvent event = Events.just(buttonName);
        event.addField("screenName",HOME_SCREEN);
        analytics.sendEvent(event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Immutable pair of values. The constructor is package-private, so only code in this package
     * can create results.
     */
    public static class FacebookLoginResult {
        private final String userName;
        private final String sessionToken;

        FacebookLoginResult(String userName, String sessionToken) {
            this.userName = userName;
            this.sessionToken = sessionToken;
        }

        public String getUserName() {
            return userName;
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }

    /**
     * packageName is used as a fully qualified class name. getConstructor finds only a public
     * (Analytics, MiddleLayer) constructor, and the cast needs the class to be Facebook or a
     * subclass. Each reflective failure is logged and produces null, so callers must handle null.
     */
    public static Facebook getInstance(String packageName, Analytics analytics, MiddleLayer middleLayer) {
        try {
            @SuppressWarnings("rawtypes")
            Class cl = Class.forName(packageName);
            @SuppressWarnings({"rawtypes", "unchecked"})
            Constructor cons = cl.getConstructor(Analytics.class, MiddleLayer.class);
            return (Facebook) cons.newInstance(analytics, middleLayer);
        } catch (ClassNotFoundException e) {
            Logger.e(e);
        } catch (NoSuchMethodException e) {
            Logger.e(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
        } catch (InstantiationException e) {
            Logger.e(e);
        } catch (InvocationTargetException e) {
            Logger.e(e);
        }
        return null;
    }
}
