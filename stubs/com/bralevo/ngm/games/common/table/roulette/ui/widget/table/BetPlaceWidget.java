/*
 * Stand-in for the game framework (headless, no drawing): the widget of a table bet place; it shows the
 * bet set on it.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.table;

import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetUnit;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public class BetPlaceWidget extends Pane {

    private BetUnit bet;

    public BetUnit getBet() {
        return bet;
    }

    public void setBet(BetUnit bet) {
        this.bet = bet;
    }
}
