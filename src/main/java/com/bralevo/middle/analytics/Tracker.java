package com.bralevo.middle.analytics;

import android.app.Application;

import com.bralevo.unified.commons.analytics.SimpleTracker;

/**
 * One analytics SDK, or all of them together (TrackersHub).
 */
public interface Tracker extends SimpleTracker {

    void init(Application application);

    /**
     * Returns the URL with this tracker's values filled in, or the URL unchanged.
     */
    String replaceUrlParameters(String urlId, String url);

    void sendPendingEvents();

    void saveEvents();

    void updateWithTrackerData(ITrackerData userData);
}
