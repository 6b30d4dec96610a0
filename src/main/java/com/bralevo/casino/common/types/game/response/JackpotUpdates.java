/*
 * Holds one coin size and its jackpot value as nullable Longs with plain getters and setters.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

public class JackpotUpdates implements Serializable {
    private Long coinSize;
    private Long jackpot;

    public Long getCoinSize() {
        return coinSize;
    }

    public void setCoinSize(Long coinSize) {
        this.coinSize = coinSize;
    }

    public Long getJackpot() {
        return jackpot;
    }

    public void setJackpot(Long jackpot) {
        this.jackpot = jackpot;
    }

    @Override
    public String toString() {
        // For coin size 100 and jackpot 50000, this prints JackpotUpdates [coinSize=100,
        // jackpot=50000].
        return "JackpotUpdates [coinSize=" + coinSize + ", jackpot=" + jackpot + "]";
    }
}
