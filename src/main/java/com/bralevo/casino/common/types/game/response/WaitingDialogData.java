/*
 * Serializable record of one dialog: an id, a type and a list of extra string parameters.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;
import java.util.List;

public class WaitingDialogData implements Serializable {
    private String dialogId;
    private String dialogType;
    /**
     * Returned by reference from getExtraParams. toString prints it through List.toString, for
     * example extraParams=[a, b], or extraParams=null when absent.
     */
    private List<String> extraParams;

    public String getDialogId() {
        return dialogId;
    }

    public String getDialogType() {
        return dialogType;
    }

    public List<String> getExtraParams() {
        return extraParams;
    }

    @Override
    public String toString() {
        return "WaitingDialogData [dialogId=" + dialogId + ", dialogType=" + dialogType + ", extraParams="
                + extraParams + "]";
    }
}
