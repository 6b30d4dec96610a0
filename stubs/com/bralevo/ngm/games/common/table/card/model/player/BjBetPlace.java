/*
 * Stand-in for the game framework (headless, no drawing): a bet place of the table: id, limits, the
 * bet on it and whether part of it is a double bet.
 */
package com.bralevo.ngm.games.common.table.card.model.player;

import com.bralevo.ngm.games.common.table.model.BetLimits;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetUnit;

public class BjBetPlace {

    private final int id;
    private BetLimits betLimits = new BetLimits(0, 0);
    private final BetUnit betUnit = new BetUnit();
    private boolean doubleActionBet;

    public BjBetPlace(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public BetLimits getBetLimits() {
        return betLimits;
    }

    public void setBetLimits(BetLimits betLimits) {
        this.betLimits = betLimits;
    }

    public BetUnit getBetUnit() {
        return betUnit;
    }

    public long getTotalBet() {
        return betUnit.getTotalBet();
    }

    public boolean hasBet() {
        return betUnit.getTotalBet() > 0;
    }

    public boolean hasDoubleActionBet() {
        return doubleActionBet;
    }

    public void setDoubleActionBet(boolean doubleActionBet) {
        this.doubleActionBet = doubleActionBet;
    }

    public void clearBet() {
        betUnit.clear();
        doubleActionBet = false;
    }
}
