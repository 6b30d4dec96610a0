package com.bralevo.ngm.games.common.table.card.model.engine.calculator.side;

/**
 * Works out one side bet type.
 */
public interface ISideBetCalculator {

    /**
     * When the side bet is settled: "early" or "end_round".
     */
    String getCheckOrder();
}
