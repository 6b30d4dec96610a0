package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * A connector failure, reported as an event: the message says what failed, the cause why.
 */
public class ErrorEvent extends ResponseMessage {

    public static final int ID = 10545;

    private final String message;
    private final Throwable cause;

    public ErrorEvent(String message, Throwable cause) {
        super(ID);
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
        return "ErrorEvent [message=" + message + ", cause=" + cause + "]";
    }
}
