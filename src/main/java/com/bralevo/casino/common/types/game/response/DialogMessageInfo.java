/*
 * Carries a dialog id, a message and a list of string params, all exposed only through getters.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class DialogMessageInfo extends AbstractCasinoGameInfo {
    private String dialogId;
    private String message;
    private List<String> params;

    public String getDialogId() {
        return dialogId;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getParams() {
        return params;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        // An empty params list prints as params=[], and an unset one as params=null.
        return "DialogMessageInfo [dialogId=" + dialogId + ", message=" + message + ", params=" + params
                + ", " + super.toString() + "]";
    }
}
