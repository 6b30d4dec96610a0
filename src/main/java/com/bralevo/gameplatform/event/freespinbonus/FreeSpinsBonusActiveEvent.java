package com.bralevo.gameplatform.event.freespinbonus;

/**
 * Whether the free spins bonus is active for the running game.
 */
public class FreeSpinsBonusActiveEvent {

    private final boolean active;

    public FreeSpinsBonusActiveEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
