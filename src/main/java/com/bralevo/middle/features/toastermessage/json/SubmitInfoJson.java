/*
 * Holds the dialog id and the player's input that Gson writes out as the answer to a dialog, with
 * the fixed _type value written alongside them in every request.
 */
package com.bralevo.middle.features.toastermessage.json;

import com.google.gson.annotations.SerializedName;

/**
 * The player's answer to a dialog, sent as JSON with IGameService.dialogSubmit.
 */
public class SubmitInfoJson {

    @SerializedName("_type")
    private final String type = "com.pt.casino.platform.playermessage.PlayerDialogSubmitRequest";

    @SerializedName("dialogId")
    private String dialogId;

    @SerializedName("input")
    private String input;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
