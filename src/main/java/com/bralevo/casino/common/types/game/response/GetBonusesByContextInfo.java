/*
 * Holds three primitive balances that default to zero, so an unset value reads as 0 or 0.0 rather
 * than null.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

/**
 * Balances of the player's bonus context: free-spin bonus count, fun and money balances in
 * currency units.
 */
public class GetBonusesByContextInfo extends AbstractCasinoGameInfo {
    private int fsbBalance;
    private double funBalance;
    private double monetaryBalance;

    public int getFsbBalance() {
        return fsbBalance;
    }

    public void setFsbBalance(int fsbBalance) {
        this.fsbBalance = fsbBalance;
    }

    public double getFunBalance() {
        return funBalance;
    }

    public void setFunBalance(double funBalance) {
        this.funBalance = funBalance;
    }

    /**
     * monetaryBalance has no setter, unlike the other two fields.
     */
    public double getMonetaryBalance() {
        return monetaryBalance;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        // With fsbBalance 3 and funBalance 12.5 set, this prints GetBonusesByContextInfo
        // [fsbBalance=3, funBalance=12.5, monetaryBalance=0.0, AbstractCasinoGameInfo []].
        return "GetBonusesByContextInfo [fsbBalance=" + fsbBalance + ", funBalance=" + funBalance
                + ", monetaryBalance=" + monetaryBalance + ", " + super.toString() + "]";
    }
}
