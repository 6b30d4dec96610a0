package com.bralevo.nativeclient.analytics;

import com.bralevo.unified.commons.analytics.SimpleTracker;

/**
 * Analytics of the game screens. The game host sets the tracker in init before any game screen
 * sends events.
 */
public final class GameAnalytics {

    private static final GameAnalytics INSTANCE = new GameAnalytics();

    private volatile SimpleTracker tracker;

    private GameAnalytics() {
    }

    public static GameAnalytics get() {
        return INSTANCE;
    }

    public void init(SimpleTracker tracker) {
        this.tracker = tracker;
    }

    public SimpleTracker getTracker() {
        return tracker;
    }
}
