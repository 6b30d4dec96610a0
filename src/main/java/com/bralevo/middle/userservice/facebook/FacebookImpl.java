/*
 * Wraps the callback-based FacebookInterface in RxJava Singles for login and registration. Each
 * subscription builds a fresh FacebookInterface through connect, pointed at the processed web
 * domain, the device language and the licensee client type, and sharing the inherited
 * callbackManager. Whichever result callback fires passes its JSON answer to deliver, which
 * completes the Single with a FacebookLoginResult or an error. The generic error callback always
 * fails the Single.
 */
package com.bralevo.middle.userservice.facebook;

import android.app.Activity;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import login.facebook.com.facebookloginsdk.FacebookInterface;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Login and registration with Facebook: the Facebook SDK signs the player in, then fbAuth.php on
 * facebook-connect.&lt;web domain&gt; answers with the casino user name and a session token, which
 * the user service logs in with as an external token.
 */
public class FacebookImpl extends Facebook {
    private static final String LOG_TAG = "FacebookImpl";
    private static final String WEB_DOMAIN = "[superdomain]";

    public FacebookImpl(Analytics analytics, MiddleLayer middleLayer) {
        super(analytics, middleLayer);
    }

    @Override
    public Single<FacebookLoginResult> doLogin(final Activity activity) {
        // Creation is deferred: nothing touches Facebook until the Single is subscribed, and each
        // subscription starts its own login.
        return Single.create(new Single.OnSubscribe<FacebookLoginResult>() {
            @Override
            public void call(SingleSubscriber<? super FacebookLoginResult> subscriber) {
                connect(activity, subscriber).doFbLogin();
            }
        });
    }

    @Override
    public Single<FacebookLoginResult> doRegistration(final Activity activity) {
        return Single.create(new Single.OnSubscribe<FacebookLoginResult>() {
            @Override
            public void call(SingleSubscriber<? super FacebookLoginResult> subscriber) {
                connect(activity, subscriber).doFbRegistration();
            }
        });
    }

    /**
     * All four result callbacks feed the same subscriber, so login, registration, account linking
     * and terms acceptance answers are read the same way.
     */
    private FacebookInterface connect(Activity activity, final SingleSubscriber<? super FacebookLoginResult> subscriber) {
        Repository repository = middleLayer.getRepository();
        return new FacebookInterface(middleLayer.getMultiDomain().processUrl(WEB_DOMAIN), Utils.getLanguage(activity, repository),
                repository.getLicenseeEnvironmentConfig().getClientType(), activity, callbackManager) {
            @Override
            public void facebookLoginResult(JSONObject jsonObject) {
                deliver(jsonObject, subscriber);
            }

            @Override
            public void facebookRegisterResult(JSONObject jsonObject) {
                deliver(jsonObject, subscriber);
            }

            @Override
            public void facebookLinkingResult(JSONObject jsonObject) {
                deliver(jsonObject, subscriber);
            }

            @Override
            public void facebookAcceptTermsResult(JSONObject jsonObject) {
                deliver(jsonObject, subscriber);
            }

            @Override
            public void facebookGenericError(JSONObject jsonObject) {
                Logger.w(LOG_TAG, "fbAuth failed: " + jsonObject);
                // A null error body still fails the Single, with a fixed message instead of the
                // server's errorMessage.
                subscriber.onError(new Throwable(jsonObject != null ? jsonObject.optString("errorMessage") : "Facebook login failed"));
            }
        };
    }

    /**
     * An answer with errorCode 0 carries the user name and session token; any other carries the
     * error message.
     */
    private static void deliver(JSONObject answer, SingleSubscriber<? super FacebookLoginResult> subscriber) {
        // A missing errorCode defaults to -1 and so counts as failure. For example
        // {"errorCode":0,"username":"a","sessionToken":"t"} succeeds with user a and token t,
        // while a missing username or token becomes an empty string through optString.
        if (answer.optInt("errorCode", -1) == 0) {
            subscriber.onSuccess(new FacebookLoginResult(answer.optString("username"), answer.optString("sessionToken")));
        } else {
            subscriber.onError(new Throwable(answer.optString("errorMessage")));
        }
    }
}
