/*
 * Stand-in for com.urbanairship.UAirship (Urban Airship SDK, not on the class path): takeOff keeps
 * the application and options of its first call; shared() gives the instance whose Analytics and
 * PushManager record what they are given. It registers for no push and sends nothing.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship instance;

    private final Application application;
    private final AirshipConfigOptions options;
    private final Analytics analytics = new Analytics();
    private final PushManager pushManager = new PushManager();

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        if (instance == null) {
            instance = new UAirship(application, options);
        }
    }

    public static synchronized boolean isFlying() {
        return instance != null;
    }

    public static synchronized UAirship shared() {
        if (instance == null) {
            throw new IllegalStateException("UAirship.takeOff() must be called before shared()");
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
