package com.bralevo.middle.userservice.pas.messages;

/**
 * Reply of the PAS login script. Session validation data is present when the player must do
 * something before the session is valid: accept new terms or change the password.
 */
public class LoginResponseMessage extends PassResponseMessage {

    private SessionValidationData sessionValidationData;

    public SessionValidationData getSessionValidationData() {
        return sessionValidationData;
    }
}
