/*
 * Stand-in for com.localytics.android.LocalyticsActivityLifecycleCallbacks (Localytics, not served
 * by any registry): a session is open while an activity is resumed.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public LocalyticsActivityLifecycleCallbacks(Context context) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only sets a flag, whereas the real callbacks open a Localytics session and upload here,
        // and close it on pause.
        Localytics.setSessionOpen(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Localytics.setSessionOpen(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
