/*
 * Logs events to Firebase Analytics under their SDK names with the parameters as a bundle, and
 * sets tags as user properties by name.
 */
package com.bralevo.middle.analytics.gts;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;

/**
 * Logs events to Firebase Analytics, where the Google Tag Manager container picks them up. Tags
 * become user properties.
 */
public class GoogleTagManagerTracker extends BaseTracker {

    /**
     * Null until init; events and tags that arrive before it are dropped without a log.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public GoogleTagManagerTracker(SdkInfo sdkInfo) {
        super(sdkInfo);
    }

    @Override
    public void init(Application application) {
        // Needs only the application context; no key or config values are read.
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        if (firebaseAnalytics != null) {
            // The bundle comes from BaseTracker's toBundle for this event.
            firebaseAnalytics.logEvent(event.getName(), toBundle(event));
        }
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(tag.getName(), tag.getValue());
        }
    }
}
