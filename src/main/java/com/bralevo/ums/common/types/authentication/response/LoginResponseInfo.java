/*
 * Holds what a login reply carries: session token, user name, currency code and previous login
 * time, all as strings with getters only. previousLoginTime is never parsed here, so its format is
 * whatever the sender used.
 */
package com.bralevo.ums.common.types.authentication.response;

import java.io.Serializable;

public class LoginResponseInfo implements Serializable {
    private String sessionToken;
    private String username;
    private String currencyCode;
    private String previousLoginTime;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUsername() {
        return username;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPreviousLoginTime() {
        return previousLoginTime;
    }

    @Override
    public String toString() {
        return "LoginResponseInfo [sessionToken=" + sessionToken + ", username=" + username
                + ", currencyCode=" + currencyCode + ", previousLoginTime=" + previousLoginTime + "]";
    }
}
