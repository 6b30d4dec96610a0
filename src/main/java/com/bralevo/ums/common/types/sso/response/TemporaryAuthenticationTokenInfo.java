/*
 * Holds the single token string of a temporary authentication token reply, read through getToken.
 * No setter assigns it in this class.
 */
package com.bralevo.ums.common.types.sso.response;

import java.io.Serializable;

public class TemporaryAuthenticationTokenInfo implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "TemporaryAuthenticationTokenInfo [token=" + token + "]";
    }
}
