package com.bralevo.middle.userservice.login;

/**
 * Login stopped because the server requires the player to change the password first.
 */
public class ChangePasswordException extends Exception {

    public ChangePasswordException() {
        super("Password change required");
    }
}
