/*
 * Wraps the player's login data, which is fixed when the user is created.
 */
package com.bralevo.ngm.games.common4.core.model;

/**
 * The player of the game.
 */
public class User {

    private final LoginData loginData;

    public User(LoginData loginData) {
        this.loginData = loginData;
    }

    public LoginData getLoginData() {
        return loginData;
    }
}
