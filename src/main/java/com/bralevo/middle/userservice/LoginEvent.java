/*
 * Holds an immutable login state together with optional text and broken-games info; the shorter
 * constructors fill in an empty string for the text and null for the broken-games info.
 */
package com.bralevo.middle.userservice;

public class LoginEvent {
    public final LoginState loginState;
    public final String data;
    public final BrokenGamesInfo brokenGamesInfo;

    public LoginEvent(LoginState loginState, String data, BrokenGamesInfo brokenGamesInfo) {
        this.loginState = loginState;
        this.data = data;
        this.brokenGamesInfo = brokenGamesInfo;
    }

    public LoginEvent(LoginState loginState, String data) {
        this(loginState, data, null);
    }

    public LoginEvent(LoginState loginState, BrokenGamesInfo brokenGamesInfo) {
        this(loginState, "", brokenGamesInfo);
    }

    public LoginEvent(LoginState loginState) {
        this(loginState, "", null);
    }

    @Override
    public String toString() {
        // brokenGamesInfo is left out of this string.
        return "loginState - " + loginState + ", data - " + data;
    }
}
