package com.bralevo.ngm.games.common.table.card.model.engine.calculator;

import com.bralevo.ngm.games.common.table.card.model.engine.calculator.side.ISideBetCalculator;
import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.model.player.Score;

/**
 * Works out the wins of a round, in cents.
 */
public interface IWinCalculator {

    long addBlackjackWin(int playerId, int handId);

    /**
     * The amount to add to the bet of the place for the score.
     */
    long getWinBetToAdd(Score score, int betId);

    /**
     * The calculator of the side bet type, or null.
     */
    ISideBetCalculator getSideBetCalculator(String sideBetType);

    void calculateSideBetWin(Player player, String sideBetType);

    /**
     * The win of the player's side bet as last calculated; 0 or less when it won nothing.
     */
    long getSideBetWin(Player player, String sideBetType);
}
