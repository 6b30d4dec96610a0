/*
 * Game-window request carrying a dialog id and an input string, both stored as passed, along with
 * the window id inherited from AbstractGameRequest.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

public class UKRealityCheckResponsibleGamingRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoUKRealityCheckResponsibleGamingRequest.getId();

    private String dialogId;
    private String input;

    public UKRealityCheckResponsibleGamingRequest() {
        super(ID);
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
