package com.bralevo.gameplatform.event.regulation;

/**
 * The game balance changed by this many cents: negative for a bet, positive for a win.
 */
public class GameBalanceChangeEvent {

    private final long balanceChangeInCents;

    public GameBalanceChangeEvent(long balanceChangeInCents) {
        this.balanceChangeInCents = balanceChangeInCents;
    }

    public long getBalanceChangeInCents() {
        return balanceChangeInCents;
    }
}
