/*
 * Stand-in for the game framework (headless, no drawing): the widget of a hand.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget;

import com.bralevo.ngm.uicore.widget.parents.Pane;

public class HandPanel extends Pane {

    private int handId;

    public HandPanel() {
    }

    public HandPanel(int handId) {
        this.handId = handId;
    }

    public int getHandId() {
        return handId;
    }
}
