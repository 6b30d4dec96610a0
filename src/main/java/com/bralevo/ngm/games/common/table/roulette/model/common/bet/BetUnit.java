package com.bralevo.ngm.games.common.table.roulette.model.common.bet;

/**
 * The bet on a place: the regular part and the golden-chip part, in cents.
 */
public class BetUnit {

    private long regularBet;
    private long goldenBet;

    public BetUnit() {
    }

    public BetUnit(long regularBet, long goldenBet) {
        this.regularBet = regularBet;
        this.goldenBet = goldenBet;
    }

    public long getRegularBet() {
        return regularBet;
    }

    public long getGoldenBet() {
        return goldenBet;
    }

    public long getTotalBet() {
        return regularBet + goldenBet;
    }

    public void add(long regular, long golden) {
        regularBet += regular;
        goldenBet += golden;
    }

    public void clear() {
        regularBet = 0;
        goldenBet = 0;
    }

    /**
     * A copy; without golden it keeps only the regular part.
     */
    public BetUnit createCopy(boolean withGolden) {
        return new BetUnit(regularBet, withGolden ? goldenBet : 0);
    }
}
