package com.bralevo.gameplatform.event;

/**
 * A game started, or started again in real mode.
 */
public class OnGameStartEvent {

    private final String gameId;

    public OnGameStartEvent(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
