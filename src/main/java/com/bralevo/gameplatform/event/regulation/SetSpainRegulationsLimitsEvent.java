package com.bralevo.gameplatform.event.regulation;

/**
 * Session limits the player set under the Spanish regulation: time and notice interval in
 * seconds, loss limit, bets and wins in cents.
 */
public class SetSpainRegulationsLimitsEvent {

    private final long time;
    private final long loss;
    private final long bets;
    private final long wins;
    private final long notice;

    public SetSpainRegulationsLimitsEvent(long time, long loss, long bets, long wins, long notice) {
        this.time = time;
        this.loss = loss;
        this.bets = bets;
        this.wins = wins;
        this.notice = notice;
    }

    public long getTime() {
        return time;
    }

    public long getLoss() {
        return loss;
    }

    public long getBets() {
        return bets;
    }

    public long getWins() {
        return wins;
    }

    public long getNotice() {
        return notice;
    }
}
