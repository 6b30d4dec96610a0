/*
 * Keeps a map from code to a single JackpotUpdatesRedesign, filled through addUpdate. The getter
 * returns the map itself, so changes made through it show here.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

import java.util.HashMap;
import java.util.Map;

/**
 * Redesigned jackpots by jackpot code, one jackpot level each.
 */
public class JackpotUpdateRedesignInfo extends AbstractCasinoGameInfo {

    private Map<String, JackpotUpdatesRedesign> jackpotUpdates = new HashMap<>();

    public Map<String, JackpotUpdatesRedesign> getJackpotUpdates() {
        return jackpotUpdates;
    }

    public void addUpdate(String code, JackpotUpdatesRedesign update) {
        // An existing code is overwritten, and the key is not checked against the value's own
        // gameCode field.
        jackpotUpdates.put(code, update);
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "JackpotUpdateRedesignInfo [jackpotUpdates=" + jackpotUpdates + ", " + super.toString() + "]";
    }
}
