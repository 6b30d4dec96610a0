package com.bralevo.unified.network;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Fired by a connector when it cannot connect to the gateway or write to it. socketAddressStr is
 * the address it tried ("" when unknown); the cause is the I/O failure.
 */
public class OgwConnectionFailure extends ResponseMessage {

    public static final int ID = 10547;

    public final String socketAddressStr;
    private final String message;
    private final Throwable cause;

    public OgwConnectionFailure(String socketAddressStr, String message, Throwable cause) {
        super(ID);
        this.socketAddressStr = socketAddressStr;
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "OgwConnectionFailure [socketAddress=" + socketAddressStr + ", message=" + message + ", cause=" + cause + "]";
    }
}
