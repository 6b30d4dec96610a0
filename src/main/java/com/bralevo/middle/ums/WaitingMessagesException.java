package com.bralevo.middle.ums;

/**
 * The waiting messages request failed; errorCode is the server's code, 0 when the server gave none.
 */
public class WaitingMessagesException extends Exception {

    private final int errorCode;

    public WaitingMessagesException() {
        this(0);
    }

    public WaitingMessagesException(int errorCode) {
        super("Waiting messages request failed, error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
