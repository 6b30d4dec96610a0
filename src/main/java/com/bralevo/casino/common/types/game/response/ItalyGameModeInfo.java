/*
 * Holds one game code as a primitive int that defaults to 0, whereas JackpotUpdatesRedesign keeps
 * its game code as a String.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class ItalyGameModeInfo extends AbstractCasinoGameInfo {
    private int gameCode;

    public int getGameCode() {
        return gameCode;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "ItalyGameModeInfo [gameCode=" + gameCode + ", " + super.toString() + "]";
    }
}
