/*
 * Error payload of a casino login failure: a numeric code and the server's message.
 */
package com.bralevo.system.common.types.api.security.authentication;

import java.io.Serializable;

public class LoginErrorInfo implements Serializable {
    /**
     * Reads 0 when no code was filled in.
     */
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoginErrorInfo [errorCode=" + errorCode + ", message=" + message + "]";
    }
}
