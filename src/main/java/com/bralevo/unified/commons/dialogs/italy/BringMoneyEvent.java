package com.bralevo.unified.commons.dialogs.italy;

/**
 * What the player brings to the game table: real money and game bonuses in cents, and free
 * spins. A real amount of -1 means the dialog was cancelled.
 */
public class BringMoneyEvent {

    public final long realCents;
    public final long bonusCents;
    public final int fsbCount;

    public BringMoneyEvent(long realCents, long bonusCents, int fsbCount) {
        this.realCents = realCents;
        this.bonusCents = bonusCents;
        this.fsbCount = fsbCount;
    }
}
