package com.bralevo.ngm.games.common4.core.model;

/**
 * The session the player is logged in with.
 */
public class LoginData {

    private final String sessionId;

    public LoginData(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
