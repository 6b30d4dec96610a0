/*
 * Serializable error payload whose constructors fill the codes and command name; errorMessage has
 * no setter, so it stays null unless filled outside these methods.
 */
package com.bralevo.system.common.types.api.error;

import java.io.Serializable;

/**
 * Payload of an error response: the error code, the command it answers and the server's text.
 */
public class BaseError implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes.
     */
    private static final long serialVersionUID = 3361829560132794310L;

    private int errorCode;
    private int commandCode;
    private String commandName;
    private String errorMessage;

    public BaseError() {
    }

    public BaseError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Through the other constructors commandCode stays 0 and commandName null.
     */
    public BaseError(int errorCode, int commandCode, String commandName) {
        this.errorCode = errorCode;
        this.commandCode = commandCode;
        this.commandName = commandName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCommandCode() {
        return commandCode;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Uses the runtime simple name, so subclasses print as themselves.
        return getClass().getSimpleName() + " [errorCode=" + errorCode + ", commandCode=" + commandCode
                + ", commandName=" + commandName + ", errorMessage=" + errorMessage + "]";
    }
}
