package com.bralevo.ngm.games.common.table.roulette.model.common.bet;

/**
 * A place of the table by id and the bet on it.
 */
public class BetPlace {

    private final int id;
    private final BetUnit betUnit = new BetUnit();

    public BetPlace(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public BetUnit getBetUnit() {
        return betUnit;
    }
}
