package com.bralevo.gameplatform.event.freespinbonus;

/**
 * The number of free spins the player has now.
 */
public class FreeSpinsBonusUpdateEvent {

    private final long freeSpinsCount;

    public FreeSpinsBonusUpdateEvent(long freeSpinsCount) {
        this.freeSpinsCount = freeSpinsCount;
    }

    public long getFreeSpinsCount() {
        return freeSpinsCount;
    }
}
