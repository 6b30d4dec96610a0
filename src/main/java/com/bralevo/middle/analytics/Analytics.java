/*
 * Defines the analytics contract: setup with the middle layer, events for opened URLs, URL
 * parameter rewriting, access to the tracker, flushing and saving of pending events, the last
 * tagged screen, and a send that may be deferred.
 */
package com.bralevo.middle.analytics;

import android.app.Application;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.SimpleAnalytics;

public interface Analytics extends SimpleAnalytics {

    void init(Application application, MiddleLayer middleLayer);

    void sendUrlEvent(String urlId, String url);

    String replaceUrlParameters(String urlId, String url);

    Tracker getTracker();

    @Override
    void sendPendingEvents();

    @Override
    void saveEvents();

    AnalyticsEvent getLastTaggedScreen();

    void trySendEvent(AnalyticsEvent event);
}
