package com.bralevo.ngm.games.common.core.platform.events;

import java.util.Map;

/**
 * Fired when the platform sends the golden chips the player has: chip value to count.
 */
public class GoldenChipsUpdateEvent {

    private final Map<Long, Integer> goldenChips;

    public GoldenChipsUpdateEvent(Map<Long, Integer> goldenChips) {
        this.goldenChips = goldenChips;
    }

    public Map<Long, Integer> getGoldenChips() {
        return goldenChips;
    }
}
