package com.bralevo.ngm.games.common.table.card.model.engine;

import com.bralevo.ngm.games.common.table.card.model.engine.calculator.IWinCalculator;

/**
 * The table game's engine: its model and its win calculator.
 */
public interface IBjEngine {

    EngineModel getModel();

    IWinCalculator getWinCalculator();
}
