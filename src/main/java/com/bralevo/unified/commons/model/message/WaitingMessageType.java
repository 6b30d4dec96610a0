package com.bralevo.unified.commons.model.message;

/**
 * Kinds of waiting messages that can be requested; the name is the value sent to the server.
 */
public enum WaitingMessageType {
    LOGIN("login"),
    BONUS("bonus"),
    ALERT("alert"),
    LOGOUT("logout"),
    BEFORE_LOGOUT("beforeLogout");

    private final String name;

    WaitingMessageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
