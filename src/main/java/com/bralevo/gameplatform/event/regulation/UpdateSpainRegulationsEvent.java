package com.bralevo.gameplatform.event.regulation;

/**
 * Current state of the Spanish session limits: loss allowance left, time left in seconds, bets and
 * wins in cents. One instance is reused, so setLimits overwrites the values.
 */
public class UpdateSpainRegulationsEvent {

    private volatile long loss;
    private volatile long time;
    private volatile long bets;
    private volatile long wins;

    public void setLimits(long loss, long time, long bets, long wins) {
        this.loss = loss;
        this.time = time;
        this.bets = bets;
        this.wins = wins;
    }

    public long getLoss() {
        return loss;
    }

    public long getTime() {
        return time;
    }

    public long getBets() {
        return bets;
    }

    public long getWins() {
        return wins;
    }
}
