/*
 * Request message holding a dialog id and the user's input for that dialog. Both are stored
 * through setters exactly as passed, and the class exposes no getters for either.
 */
package com.bralevo.casino.gateway.authentication.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class AcceptDialogRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoAcceptDialogRequest.getId();

    private String dialogID;
    private String userInput;

    public AcceptDialogRequest() {
        super(ID);
    }

    public void setDialogID(String dialogID) {
        this.dialogID = dialogID;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }
}
