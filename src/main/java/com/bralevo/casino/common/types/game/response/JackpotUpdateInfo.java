/*
 * Keeps a map from game code to a list of JackpotUpdates entries, filled through addUpdate.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackpot values by game code, one entry per coin size.
 */
public class JackpotUpdateInfo extends AbstractCasinoGameInfo {

    /**
     * Starts as an empty HashMap, not null. The getter returns this live map rather than a copy,
     * and iteration and toString order are unspecified.
     */
    private Map<String, List<JackpotUpdates>> jackpotUpdates = new HashMap<>();

    public Map<String, List<JackpotUpdates>> getJackpotUpdates() {
        return jackpotUpdates;
    }

    public void addUpdate(String gameCode, List<JackpotUpdates> updates) {
        // A second call with the same gameCode replaces the earlier list rather than merging with
        // it.
        jackpotUpdates.put(gameCode, updates);
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "JackpotUpdateInfo [jackpotUpdates=" + jackpotUpdates + ", " + super.toString() + "]";
    }
}
