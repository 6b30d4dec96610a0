package com.bralevo.unified.commons.model;

/**
 * The game balance in cents and its currency, as published on each game balance change.
 */
public class BalanceState {

    public final String currencyId;
    public final long balance;

    public BalanceState(String currencyId, long balance) {
        this.currencyId = currencyId;
        this.balance = balance;
    }
}
