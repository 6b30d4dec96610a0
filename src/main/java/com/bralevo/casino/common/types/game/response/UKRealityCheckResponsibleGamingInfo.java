/*
 * Success payload for the reality check with the same dialogId and message pair as the matching
 * error type, but built on the info base class rather than the error one.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class UKRealityCheckResponsibleGamingInfo extends AbstractCasinoGameInfo {
    private String dialogId;
    private String message;

    public String getDialogId() {
        return dialogId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "UKRealityCheckResponsibleGamingInfo [dialogId=" + dialogId + ", message=" + message + ", "
                + super.toString() + "]";
    }
}
