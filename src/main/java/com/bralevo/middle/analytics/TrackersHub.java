/*
 * Fans every Tracker call out to a list of trackers in the order they were added, so callers can
 * treat all the analytics SDKs as one. The list is a copy-on-write list, so adding or clearing
 * trackers while a call is being passed on does not disturb that loop, which keeps working on the
 * list as it was when it began.
 */
package com.bralevo.middle.analytics;

import android.app.Application;

import com.bralevo.unified.commons.analytics.AnalyticsEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes every call on to all the trackers it holds, in the order they were added.
 */
public class TrackersHub implements Tracker {

    /**
     * Exceptions are not caught, so one tracker that throws ends the loop and the trackers after
     * it miss that call.
     */
    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    public void addTracker(Tracker tracker) {
        trackers.add(tracker);
    }

    public void clearTrackers() {
        trackers.clear();
    }

    @Override
    public void init(Application application) {
        for (Tracker tracker : trackers) {
            // Each tracker is initialised in turn with the same application.
            tracker.init(application);
        }
    }

    @Override
    public void sendEvent(AnalyticsEvent event) {
        for (Tracker tracker : trackers) {
            tracker.sendEvent(event);
        }
    }

    @Override
    public void tagScreen(AnalyticsEvent screen) {
        for (Tracker tracker : trackers) {
            tracker.tagScreen(screen);
        }
    }

    /**
     * Each tracker gets the URL as the previous one left it.
     */
    @Override
    public String replaceUrlParameters(String urlId, String url) {
        // With no trackers the URL comes back unchanged.
        String result = url;
        for (Tracker tracker : trackers) {
            // Trackers chain: the second sees the first one's substitutions, so a later tracker
            // can also rewrite what an earlier one inserted.
            result = tracker.replaceUrlParameters(urlId, result);
        }
        return result;
    }

    @Override
    public void sendPendingEvents() {
        for (Tracker tracker : trackers) {
            tracker.sendPendingEvents();
        }
    }

    @Override
    public void saveEvents() {
        for (Tracker tracker : trackers) {
            tracker.saveEvents();
        }
    }

    @Override
    public void updateWithTrackerData(ITrackerData userData) {
        for (Tracker tracker : trackers) {
            tracker.updateWithTrackerData(userData);
        }
    }
}
