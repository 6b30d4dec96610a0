/*
 * Adapts a GamesLobbyInterface to the SimpleTracker interface: both calls are forwarded unchanged
 * to the tracker that the lobby's getAnalytics() returns.
 */
package com.bralevo.gameplatform;

import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.SimpleTracker;

/**
 * Sends the game screens' analytics through the lobby's analytics.
 */
public class LobbyAnalyticWrapper implements SimpleTracker {

    private final GamesLobbyInterface lobby;

    public LobbyAnalyticWrapper(GamesLobbyInterface lobby) {
        this.lobby = lobby;
    }

    @Override
    public void sendEvent(AnalyticsEvent event) {
        // The tracker is fetched from the lobby on every call and never stored, so no tracker
        // reference outlives the call.
        lobby.getAnalytics().sendEvent(event);
    }

    @Override
    public void tagScreen(AnalyticsEvent screen) {
        lobby.getAnalytics().tagScreen(screen);
    }
}
