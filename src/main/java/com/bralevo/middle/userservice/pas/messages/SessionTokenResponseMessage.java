/*
 * Carries the temporary session token nested under sessionTokenData and the user name at top
 * level; check getSessionTokenData for null before reading the token.
 */
package com.bralevo.middle.userservice.pas.messages;

/**
 * Reply of the temporary authentication token script.
 */
public class SessionTokenResponseMessage extends PassResponseMessage {

    private SessionTokenData sessionTokenData;
    private String userName;

    public SessionTokenData getSessionTokenData() {
        return sessionTokenData;
    }

    public String getUserName() {
        return userName;
    }

    public static class SessionTokenData {

        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
