/*
 * Stand-in for the game framework (headless, no drawing): the state of the round: the deal state name and
 * whether the deal failed.
 */
package com.bralevo.ngm.games.common.table.card.context;

import com.bralevo.utils.binding.properties.BooleanProperty;

public class BjState {

    private String dealState = "";
    private final BooleanProperty dealFail = new BooleanProperty(false);

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public BooleanProperty getDealFailProperty() {
        return dealFail;
    }
}
