/*
 * Info payload that holds game suit data as a single JSON string, which is stored and returned
 * with no parsing or checks.
 */
package com.bralevo.casino.common.types.game.common.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class PlayerGameSuitInfo extends AbstractCasinoGameInfo {

    private String gameSuitInfoJson;

    public PlayerGameSuitInfo() {
    }

    public String getGameSuitInfoJson() {
        return gameSuitInfoJson;
    }

    public void setGameSuitInfoJson(String gameSuitInfoJson) {
        this.gameSuitInfoJson = gameSuitInfoJson;
    }

    /**
     * Quotes the JSON, so a value of {"a":1} prints as
     * PlayerGameSuitInfo{gameSuitInfoJson='{"a":1}'}.
     */
    @Override
    @GwtIncompatible
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlayerGameSuitInfo{");
        sb.append("gameSuitInfoJson='").append(gameSuitInfoJson).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
