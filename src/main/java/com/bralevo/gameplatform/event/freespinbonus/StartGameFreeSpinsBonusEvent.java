package com.bralevo.gameplatform.event.freespinbonus;

/**
 * The game answered the start of the free spins bonus; statusOk tells whether it started.
 */
public class StartGameFreeSpinsBonusEvent {

    private final boolean statusOk;

    public StartGameFreeSpinsBonusEvent(boolean statusOk) {
        this.statusOk = statusOk;
    }

    public boolean isStatusOk() {
        return statusOk;
    }
}
