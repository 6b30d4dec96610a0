/*
 * Reply payload holding a balance and an optional free-spins count.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

public class TableBalanceInfo extends AbstractCasinoGameInfo {
    private long balance;
    /**
     * Boxed, so it may be null and then prints as freeSpinsCount=null, while the primitive long
     * balance reads 0 when unset.
     */
    private Integer freeSpinsCount;

    public long getBalance() {
        return balance;
    }

    public Integer getFreeSpinsCount() {
        return freeSpinsCount;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "TableBalanceInfo [balance=" + balance + ", freeSpinsCount=" + freeSpinsCount + ", "
                + super.toString() + "]";
    }
}
