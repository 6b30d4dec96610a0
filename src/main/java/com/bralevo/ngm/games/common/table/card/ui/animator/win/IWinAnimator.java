/*
 * Declares factory methods that each build one Animation for a round's results, from a blackjack
 * win to collecting the winning bets. Each method takes the player, bet place or bet ids concerned
 * along with the amounts to show.
 */
package com.bralevo.ngm.games.common.table.card.ui.animator.win;

import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;
import com.bralevo.ngm.games.common.table.card.ui.widget.BjBetPlaceWidget;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetUnit;
import com.bralevo.ngm.uicore.animation.Animation;
import com.bralevo.ngm.uicore.media.Sound;

import java.util.List;

/**
 * Makes the animations of wins and losses; each runs its end action when it ends.
 */
public interface IWinAnimator extends IAnimator {

    Animation createBjWinAnimation(long win, BjBetPlaceWidget betPlace, long winToAdd, Runnable endAction);

    Animation createSideBetsAnimation(long totalWin, Player player, Runnable endAction, String[] sideBetTypes, long[] sideBetWins);

    /**
     * The lost bet is passed as the roulette package's BetUnit, so that type is shared between
     * both table games.
     */
    Animation createHandLossAnimation(int playerId, Sound sound, BjBetPlaceWidget betPlace, BetUnit lostBet, Runnable endAction);

    Animation createHandWinAnimation(int playerId, Sound sound, BjBetPlaceWidget betPlace, long win, Runnable endAction);

    Animation createHandResultAnimation(int playerId, Sound sound, Runnable endAction);

    /**
     * Keyed by bet id alone, with no bet place widget or sound passed in.
     */
    Animation createBustAnimation(int betId, Runnable endAction);

    Animation createCollectWinAnimation(List<Integer> winBets, Runnable endAction);
}
