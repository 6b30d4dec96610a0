/*
 * Adds a dialog id and a message string to the base error, which receives the numeric code through
 * the constructor.
 */
package com.bralevo.casino.common.types.game.response;

/**
 * Error reply to a reality check answer; it still carries the dialog to show.
 */
public class UKRealityCheckResponsibleGamingError extends AbstractCasinoGameError {

    private String dialogId;
    private String message;

    /**
     * Delegates to the int constructor with 0, so an instance built without arguments carries
     * error code 0.
     */
    public UKRealityCheckResponsibleGamingError() {
        this(0);
    }

    public UKRealityCheckResponsibleGamingError(int errorCode) {
        super(errorCode);
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UKRealityCheckResponsibleGamingError [dialogId=" + dialogId + ", message=" + message + ", "
                + super.toString() + "]";
    }
}
