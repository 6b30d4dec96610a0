/*
 * Client request that sends a submitted dialog as one JSON string under its casino message id; the
 * string reaches the request through setDialogSubmitJson.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class DialogSubmitRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoDialogSubmitRequest.getId();

    private String dialogSubmitJson;

    public DialogSubmitRequest() {
        super(ID);
    }

    public void setDialogSubmitJson(String dialogSubmitJson) {
        this.dialogSubmitJson = dialogSubmitJson;
    }
}
