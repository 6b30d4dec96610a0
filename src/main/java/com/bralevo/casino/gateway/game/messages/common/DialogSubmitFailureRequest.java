/*
 * Client request that carries a dialog submit failure as a JSON string and is sent under the
 * casino id for that request; a service binds the string by naming setDialogSubmitFailureJson.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class DialogSubmitFailureRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoDialogSubmitFailureRequest.getId();

    private String dialogSubmitFailureJson;

    public DialogSubmitFailureRequest() {
        super(ID);
    }

    public void setDialogSubmitFailureJson(String dialogSubmitFailureJson) {
        this.dialogSubmitFailureJson = dialogSubmitFailureJson;
    }
}
