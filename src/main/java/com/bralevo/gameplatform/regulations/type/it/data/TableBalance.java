/*
 * Immutable pair of a table balance and a free spin count, built from table balance events.
 */
package com.bralevo.gameplatform.regulations.type.it.data;

public class TableBalance {
    private final long balance;
    private final int freeSpinsCount;

    public TableBalance(long balance, int freeSpinsCount) {
        this.balance = balance;
        this.freeSpinsCount = freeSpinsCount;
    }

    public long getBalance() {
        return balance;
    }

    public int getFreeSpinsCount() {
        return freeSpinsCount;
    }
}
