/*
 * Game-window request carrying one int game mode on top of the inherited window id. If the setter
 * is never called, the mode stays 0.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

public class ItalyFunBonusGameModeRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoItalyFunBonusGameModeRequest.getId();

    private int gameMode;

    public ItalyFunBonusGameModeRequest() {
        super(ID);
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }
}
