/*
 * Pairs a game group name with a list of Long coin sizes. Both are exposed only through getters,
 * so they stay null unless filled in another way.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class GameLimitsInfo extends AbstractCasinoGameInfo {
    private String gameGroup;
    private List<Long> coinSizes;

    public String getGameGroup() {
        return gameGroup;
    }

    public List<Long> getCoinSizes() {
        return coinSizes;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "GameLimitsInfo [gameGroup=" + gameGroup + ", coinSizes=" + coinSizes + ", " + super.toString()
                + "]";
    }
}
