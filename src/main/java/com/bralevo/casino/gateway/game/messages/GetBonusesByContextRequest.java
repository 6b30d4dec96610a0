/*
 * Game-window request adding a game code to the window id inherited from AbstractGameRequest; the
 * code is stored as passed.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

public class GetBonusesByContextRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoGetBonusesByContextRequest.getId();

    private String gameCode;

    public GetBonusesByContextRequest() {
        super(ID);
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
