package com.bralevo.ngm.games.common.table.card.ui.controller.win;

import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.ui.controller.IDynamicController;
import com.bralevo.ngm.games.common.table.card.ui.widget.HandPanel;

import java.util.List;

/**
 * Shows the wins and losses of a round.
 */
public interface IWinController extends IDynamicController {

    void showBlackjackWin(int playerId, int handId, Runnable endAction);

    /**
     * True when an animation shows the side bets' result; otherwise endAction has already run.
     */
    boolean showSideBetsWin(Player player, Runnable endAction, String... sideBetTypes);

    void calculateSideBetWins(Player player, String... sideBetTypes);

    void showHandResult(int playerId, HandPanel handPanel, int betId, Runnable endAction);

    void showBust(HandPanel handPanel, int betId, Runnable endAction);

    void collectWin(List<Integer> winBets, Runnable endAction);
}
