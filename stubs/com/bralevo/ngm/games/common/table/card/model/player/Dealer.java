/*
 * Stand-in for the game framework (headless, no drawing): the dealer: its side bet places and whether it
 * returns double bets (as set).
 */
package com.bralevo.ngm.games.common.table.card.model.player;

import java.util.ArrayList;
import java.util.List;

public class Dealer {

    private final List<BjBetPlace> sideBetPlaces = new ArrayList<>();
    private boolean returnDoubleBet;
    private boolean returnDoubleBetPossible;

    public List<BjBetPlace> getSideBetPlaces() {
        return sideBetPlaces;
    }

    public boolean isReturnDoubleBet() {
        return returnDoubleBet;
    }

    public void setReturnDoubleBet(boolean value) {
        returnDoubleBet = value;
    }

    public boolean isReturnDoubleBetPossible() {
        return returnDoubleBetPossible;
    }

    public void setReturnDoubleBetPossible(boolean value) {
        returnDoubleBetPossible = value;
    }
}
