package com.bralevo.ngm.games.common.table.model;

/**
 * The smallest and largest bet of a bet place, in cents.
 */
public class BetLimits {

    private final long min;
    private final long max;

    public BetLimits(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
