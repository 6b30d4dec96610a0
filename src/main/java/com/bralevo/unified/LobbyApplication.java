/*
 * Sets up app-wide services when the process starts and then relays lifecycle events to them.
 * onCreate installs crash reporting, a crash-event exception handler and an RxJava error handler,
 * then builds the MiddleLayer that almost every other method reads. It forwards each activity
 * callback to registered listeners, pauses or resumes the toaster and popup managers, and tracks
 * whether a MultipleGamesActivity exists. Process start and stop events set the backgrounded flag,
 * notify local notifications and flush or save analytics. getMiddleLayer returns null until
 * onCreate has run.
 */
package com.bralevo.unified;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.deeplink.DeepLinkHelper;
import com.bralevo.middle.notifications.LocalNotificationsAppInterface;
import com.bralevo.middle.sdk.localytics.LocalyticsWrapper;
import com.bralevo.middle.sdk.otherlevels.OtherLevelsWrapper;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.utils.Utils;

import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class LobbyApplication extends MultiDexApplication
        implements LifecycleObserver, LocalNotificationsAppInterface {

    /**
     * Set once, when the class is initialised, which happens before any instance exists;
     * getStartTime exposes it so later code can measure time since launch.
     */
    private static final long START_TIME = System.currentTimeMillis();

    private MiddleLayer middleLayer;

    /**
     * Starts as true, so the app counts as backgrounded until the first process ON_START arrives
     * in onAppForegrounded.
     */
    private boolean isAppBackgrounded = true;

    /**
     * A single flag rather than a count: creating any MultipleGamesActivity sets it, and
     * destroying any MultipleGamesActivity clears it.
     */
    private boolean isGameInStack = false;

    @Override
    public boolean isAppBackgrounded() {
        return isAppBackgrounded;
    }

    /**
     * Does nothing if onCreate has not yet built the middle layer or that layer has no
     * notifications manager.
     */
    @Override
    public void onDeviceReboot() {
        if (middleLayer != null && middleLayer.getLocalNotificationsManager() != null) {
            middleLayer.getLocalNotificationsManager().onDeviceReboot();
        }
    }

    /**
     * Each activity callback is passed to these listeners in the order they were added. They are
     * iterated with for-each, so a listener must not add or remove listeners from inside a
     * callback, or the ArrayList throws ConcurrentModificationException.
     */
    private List<Application.ActivityLifecycleCallbacks> listeners = new ArrayList<>();

    public enum LoadingScreenType {
        NativeCasino,
        NGM
    }

    /**
     * Stays NGM until setLoadingScreenType is called.
     */
    private LoadingScreenType loadingScreenType = LoadingScreenType.NGM;

    /**
     * Becomes the default handler in onCreate. It records a "crash" event with trySendEvent and
     * tells local notifications the app is going to the background, then passes the exception on
     * to the handler that was the default before this one.
     */
    private final Thread.UncaughtExceptionHandler releaseAnalyticsUeh = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (middleLayer != null) {
                middleLayer.getAnalytics().trySendEvent(Events.just("crash"));
            }

            if (middleLayer != null && middleLayer.getLocalNotificationsManager() != null) {
                middleLayer.getLocalNotificationsManager().onAppBackgrounded();
            }

            // If there was no earlier default handler, the exception goes no further than this
            // handler.
            if (releaseDefaultUeh != null) {
                releaseDefaultUeh.uncaughtException(t, e);
            }
        }
    };

    private Thread.UncaughtExceptionHandler releaseDefaultUeh;

    public LobbyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RxJava2Debug.enableRxJava2AssemblyTracking();
        Logger.init("UnifiedNativeClient", false);
        Logger.d("LobbyApplication#onCreate");

        Fabric.with(this, new Crashlytics());

        // The current default is captured before it is replaced so the chain is kept. Because this
        // runs after Fabric.with, the captured handler is whatever default existed once crash
        // reporting had started.
        releaseDefaultUeh = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(releaseAnalyticsUeh);

        // Without a handler, RxJava sends undeliverable errors to the thread's uncaught-exception
        // handler. With this one they are only printed.
        RxJavaPlugins.setErrorHandler((throwable) -> {
            throwable.printStackTrace();
        });

        Utils.fixDensityDpi(this);

        FirebaseApp.initializeApp(this);

        // Must come before prepareDeepLinking, StyleHelper.init and the lifecycle callbacks,
        // because all three use middleLayer.
        middleLayer = MiddleLayer.create(this, new UnifiedLobby(this));

        prepareDeepLinking();

        StyleHelper.init(
                middleLayer.getLobbyRepository(),
                middleLayer.getMultiDomain()
        );
        // Init Localytics wrapper
        LocalyticsWrapper.init(this);
        OtherLevelsWrapper.INSTANCE.init(this);

        // Registered only after middleLayer exists, because the resume and pause callbacks use it
        // without a null check.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MultipleGamesActivity) {
                    isGameInStack = true;
                }
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //Show messages
                middleLayer.getToasterMessagesManager().onResume(activity);
                middleLayer.getPopupMessagesManager().onResume(activity);
                // Listeners run after the message managers have been given the resumed activity.
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //Don't show messages
                middleLayer.getToasterMessagesManager().onPause();
                middleLayer.getPopupMessagesManager().onPause();
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MultipleGamesActivity) {
                    isGameInStack = false;
                }
                for (Application.ActivityLifecycleCallbacks listener : listeners) {
                    listener.onActivityDestroyed(activity);
                }
            }
        });

        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
        // after the last one stops, so these events describe the whole app rather than one screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Clears the background flag, tells notifications the app is in front, then sends the
     * analytics events held as pending.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        isAppBackgrounded = false;
        if (middleLayer != null && middleLayer.getLocalNotificationsManager() != null) {
            middleLayer.getLocalNotificationsManager().onAppForegrounded();
        }
        middleLayer.getAnalytics().sendPendingEvents();
    }

    /**
     * Logs "app_enter_background" with {source} set to the action of the last tagged screen, or an
     * empty string if no screen was tagged, and then saves events so they are kept while the app
     * is in the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        isAppBackgrounded = true;
        if (middleLayer != null && middleLayer.getLocalNotificationsManager() != null) {
            middleLayer.getLocalNotificationsManager().onAppBackgrounded();
        }
        Analytics analytics = middleLayer.getAnalytics();
        analytics.sendEvent(Events.just("app_enter_background")
                .withPlaceholder("{source}",
                        analytics.getLastTaggedScreen() != null ?
                                analytics.getLastTaggedScreen().getAction() :
                                ""
                )
        );
        analytics.saveEvents();
    }

    /**
     * Density is adjusted again before the middle layer is told about the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Utils.fixDensityDpi(this);
        middleLayer.onConfigurationChanged(newConfig);
    }

    public LoadingScreenType getLoadingScreenType() {
        return loadingScreenType;
    }

    public void setLoadingScreenType(LoadingScreenType loadingScreenType) {
        this.loadingScreenType = loadingScreenType;
    }

    public MiddleLayer getMiddleLayer() {
        return middleLayer;
    }

    public static long getStartTime() {
        return START_TIME;
    }

    /**
     * Does nothing unless the isDeepLinkingEnabled resource is true. When enabled, the helper
     * sends deep links to MainActivity.
     */
    private void prepareDeepLinking() {

        if (getResources().getBoolean(R.bool.isDeepLinkingEnabled)) {
            middleLayer.prepareDeepLinkNavigator(new DeepLinkHelper(this, middleLayer) {
                @Override
                public Class<?> getActivityEndpoint() {
                    return MainActivity.class;
                }
            });
        }
    }

    /**
     * The same listener can be added more than once, and it then receives every event once per
     * time it was added.
     */
    public void addActivityLifecycleListener(Application.ActivityLifecycleCallbacks listener) {
        listeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) removes only the first matching entry, so a listener added twice
     * must be removed twice.
     */
    public void removeLifecycleListener(Application.ActivityLifecycleCallbacks listener) {
        listeners.remove(listener);
    }

    public boolean isGameInStack() {
        return isGameInStack;
    }
}
