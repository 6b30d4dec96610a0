package com.bralevo.gameplatform.event.regulation;

/**
 * Whether the game is busy, e.g. in the middle of a round, so messages must wait.
 */
public class UKGameBusyEvent {

    private final boolean busy;

    public UKGameBusyEvent(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }
}
