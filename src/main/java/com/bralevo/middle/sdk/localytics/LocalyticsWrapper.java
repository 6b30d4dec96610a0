package com.bralevo.middle.sdk.localytics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.localytics.android.Localytics;

/**
 * Starts Localytics with the app key of the manifest (meta-data LOCALYTICS_APP_KEY); sessions,
 * events and screens are reported by LocalyticsTracker once the SDK config is loaded.
 */
public final class LocalyticsWrapper {

    private LocalyticsWrapper() {
    }

    public static void init(Application application) {
        Localytics.integrate(application);
    }

    public static void registerPush() {
        Localytics.registerPush();
    }

    /**
     * Lets Localytics handle an intent that comes from one of its push messages.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Localytics.onNewIntent(activity, intent);
    }
}
