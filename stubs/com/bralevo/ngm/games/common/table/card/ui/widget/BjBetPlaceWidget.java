/*
 * Stand-in for the game framework (headless, no drawing): the widget of a bet place; its bet id comes from
 * the config ("bet-id").
 */
package com.bralevo.ngm.games.common.table.card.ui.widget;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public class BjBetPlaceWidget extends Pane {

    private int betId = -1;
    private boolean lossShown;

    public BjBetPlaceWidget() {
    }

    public BjBetPlaceWidget(int betId) {
        this.betId = betId;
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains("bet-id")) {
            betId = cfg.getInt("bet-id");
        }
    }

    public int getBetId() {
        return betId;
    }

    public void showLossBet(boolean show) {
        lossShown = show;
    }

    public boolean isLossBetShown() {
        return lossShown;
    }
}
