package com.bralevo.gameplatform.event.freespinbonus;

/**
 * The game stopped playing free spins, with this many free spins left.
 */
public class StopGameFreeSpinsBonusEvent {

    private final long freeSpinsRemaining;

    public StopGameFreeSpinsBonusEvent(long freeSpinsRemaining) {
        this.freeSpinsRemaining = freeSpinsRemaining;
    }

    public long getFreeSpinsRemaining() {
        return freeSpinsRemaining;
    }
}
