package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

/**
 * The game advisor tabs of a game, as one JSON string.
 */
public class ExtendedGameAdvisorInfo extends AbstractCasinoGameInfo {
    private String advisorTabs;

    public String getAdvisorTabs() {
        return advisorTabs;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "ExtendedGameAdvisorInfo [advisorTabs=" + advisorTabs + ", " + super.toString() + "]";
    }
}
