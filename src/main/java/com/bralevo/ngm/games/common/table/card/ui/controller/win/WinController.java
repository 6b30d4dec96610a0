/*
 * Turns engine results into on-screen win and loss feedback. Each public method reads hand scores,
 * bet places or side-bet results from the shared engine model and win calculator. It then starts
 * an animation from the win or cards animator and passes the caller's endAction along, so
 * endAction runs after the display. Where there is nothing to show, endAction usually runs at once
 * through runEndAction. initInternal must run before any show method, because it fills the
 * animators and the bet-widget map those methods use.
 */
package com.bralevo.ngm.games.common.table.card.ui.controller.win;

import com.bralevo.ngm.games.common.table.card.audio.BjSound;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.dynamic.DynamicFactory;
import com.bralevo.ngm.games.common.table.card.model.config.item.RulesConfig;
import com.bralevo.ngm.games.common.table.card.model.engine.EngineModel;
import com.bralevo.ngm.games.common.table.card.model.engine.IBjEngine;
import com.bralevo.ngm.games.common.table.card.model.engine.calculator.IWinCalculator;
import com.bralevo.ngm.games.common.table.card.model.engine.calculator.side.ISideBetCalculator;
import com.bralevo.ngm.games.common.table.card.model.player.BjBetPlace;
import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.model.player.Score;
import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;
import com.bralevo.ngm.games.common.table.card.ui.animator.cards.ICardsAnimator;
import com.bralevo.ngm.games.common.table.card.ui.animator.scene.ISceneAnimator;
import com.bralevo.ngm.games.common.table.card.ui.animator.win.IWinAnimator;
import com.bralevo.ngm.games.common.table.card.ui.controller.BaseDynamicController;
import com.bralevo.ngm.games.common.table.card.ui.controller.IDynamicController;
import com.bralevo.ngm.games.common.table.card.ui.stage.view.BjView;
import com.bralevo.ngm.games.common.table.card.ui.utils.UiUtils;
import com.bralevo.ngm.games.common.table.card.ui.widget.BjBetPlaceWidget;
import com.bralevo.ngm.games.common.table.card.ui.widget.HandPanel;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetUnit;
import com.bralevo.ngm.uicore.media.Sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Responsible for showing wins/losses of the game
 */
public class WinController extends BaseDynamicController implements IWinController {

    /**
     * These three are fetched from BjGame once, when the controller is built, so the engine must
     * already exist at construction.
     */
    protected final IBjEngine engine = BjGame.engine();
    protected final EngineModel engineModel = BjGame.engine().getModel();
    protected final IWinCalculator winCalculator = BjGame.engine().getWinCalculator();
    protected ISceneAnimator sceneAnimator;
    protected IWinAnimator winAnimator;
    protected ICardsAnimator cardsAnimator;
    /**
     * Maps each bet place ID to its widget. It is filled in initInternal and looked up by betId in
     * the show methods.
     */
    protected Map<Integer, BjBetPlaceWidget> betWidgetsMap;

    @Override
    protected void initInternal(BjView view, DynamicFactory<IAnimator> animators, DynamicFactory<IDynamicController> controllers) {
        // Animators are looked up by key and cast. A factory entry of a different type fails here
        // with a ClassCastException.
        sceneAnimator = (ISceneAnimator) animators.get("scene");
        winAnimator = (IWinAnimator) animators.get("win");
        cardsAnimator = (ICardsAnimator) animators.get("cards");
        betWidgetsMap = collectBetWidgetsMap(view.betPlaces());
    }

    /**
     * Subclasses can override this to build the widget map differently. By default it delegates to
     * UiUtils.
     */
    protected Map<Integer, BjBetPlaceWidget> collectBetWidgetsMap(List<BjBetPlaceWidget> betPlaces) {
        return UiUtils.collectBetPlaceWidgets(betPlaces);
    }

    @Override
    public void showBlackjackWin(int playerId, int handId, Runnable endAction) {
        Score score = engineModel.getHand(handId).getScore();
        // Only a blackjack score gets the animation. Any other score just runs endAction.
        if (score.isBlackjack()) {
            BjSound.BLACKJACK.play();
            // The value returned by addBlackjackWin is the amount the animation shows.
            long blackjackWin = winCalculator.addBlackjackWin(playerId, handId);
            // The widget comes from the player's main hand, not from handId, so the animation
            // always plays on the main hand's bet place.
            int betId = engineModel.getPlayer(playerId).getMainHand().getBetPlace().getId();
            long winAdd = winCalculator.getWinBetToAdd(score, betId);
            winAnimator.createBjWinAnimation(blackjackWin, betWidgetsMap.get(betId), winAdd, endAction).start();
        }
        else {
            runEndAction(endAction);
        }
    }

    @Override
    public boolean showSideBetsWin(Player player, Runnable endAction, String ... sideBetTypes) {
        // Filtering comes first, so wins are calculated, summed and animated only for types that
        // are valid in the current deal state.
        String[] currentStateSideBetTypes = getCurrentStateSideBetTypes(sideBetTypes);
        calculateSideBetWins(player, currentStateSideBetTypes);
        long totalWin = getSideBetsWin(player, currentStateSideBetTypes);
        boolean isAnySideBetLost = isAnySideBetLost(player, currentStateSideBetTypes);
        boolean hasWinAnimation;
        // An animation runs if anything was won or if at least one placed side bet lost. With no
        // side bets placed and no wins, endAction runs here and false is returned.
        if (totalWin > 0 || isAnySideBetLost) {
            long[] sideBetWins = getSideBetWins(player, currentStateSideBetTypes);
            winAnimator.createSideBetsAnimation(totalWin, player, endAction, currentStateSideBetTypes, sideBetWins).start();
            hasWinAnimation = true;
        }
        else {
            runEndAction(endAction);
            hasWinAnimation = false;
        }
        // The return value tells the caller whether endAction will run later or has already run.
        return hasWinAnimation;
    }

    protected String[] getCurrentStateSideBetTypes(String[] sideBetTypes) {
        RulesConfig rulesConfig = BjGame.configItem("rules");
        String[] currentTypes;
        // Under the new side-bet flow, a type is kept only if it has a calculator and its check
        // order matches the deal state. Otherwise the array is returned as given.
        if (rulesConfig.isNewSideBetsFlow()) {
            ArrayList<String> correctSideBetTypes = new ArrayList<>();
            for (String sideBetType : sideBetTypes) {
                ISideBetCalculator sideBetCalculator = winCalculator.getSideBetCalculator(sideBetType);
                if (sideBetCalculator != null && isCheckOrderCorrect(sideBetCalculator.getCheckOrder())) {
                    correctSideBetTypes.add(sideBetType);
                }
            }
            currentTypes = correctSideBetTypes.toArray(new String[correctSideBetTypes.size()]);
        } else {
            currentTypes = sideBetTypes;
        }
        return currentTypes;
    }

    protected boolean isCheckOrderCorrect(String order) {
        // 'early' types match while hands are being played, and 'end_round' types match while the
        // player is being checked. Any other order or state gives false.
        return "early".equals(order) && BjGame.state().getDealState().equals("playing_hands") ||
                "end_round".equals(order) && BjGame.state().getDealState().equals("checking_player");
    }

    /**
     * Adds stake plus win for each winning type, so a stake of 10 that wins 50 adds 60. Types with
     * a zero or negative win add nothing.
     */
    protected long getSideBetsWin(Player player, String... sideBetTypes) {
        long totalWin = 0;
        for (String sideBetType : sideBetTypes) {
            long win = winCalculator.getSideBetWin(player, sideBetType);
            if (win > 0) {
                BjBetPlace betPlace = player.getSideBetPlace(sideBetType);
                totalWin += betPlace.getTotalBet() + win;
            }
        }
        return totalWin;
    }

    protected boolean isAnySideBetLost(Player player, String ... sideBetTypes) {
        boolean anyLost = false;
        for (String sideBetType : sideBetTypes) {
            BjBetPlace betPlace = player.getSideBetPlace(sideBetType);
            // Returns true at the first type whose win is not positive but which has a bet on it.
            // A type with no bet never counts as lost.
            if (winCalculator.getSideBetWin(player, sideBetType) <= 0 && betPlace.hasBet()) {
                anyLost = true;
                break;
            }
        }
        return anyLost;
    }

    /**
     * Holds the raw wins, without stakes, in the same order as sideBetTypes, so the animator gets
     * them parallel to the type array.
     */
    protected long[] getSideBetWins(Player player, String ... sideBetTypes) {
        long[] wins = new long[sideBetTypes.length];
        for (int i = 0; i < sideBetTypes.length; i++) {
            wins[i] = winCalculator.getSideBetWin(player, sideBetTypes[i]);
        }
        return wins;
    }

    @Override
    public void calculateSideBetWins(Player player, String ... sideBetTypes) {
        for (String sideBetType : sideBetTypes) {
            winCalculator.calculateSideBetWin(player, sideBetType);
        }
    }

    /**
     * Shows win result for the specified hand
     *
     * @param playerId  ID of the player that owns the hand
     * @param handPanel Hand panel object
     * @param betId     ID of the bet place where result should be shown
     * @param endAction Action that will be executed after the displaying finished
     */
    @Override
    public void showHandResult(final int playerId, final HandPanel handPanel, final int betId, Runnable endAction) {
        int handId = handPanel.getHandId();
        String handResult = engineModel.getHand(handId).getScore().getResult();
        BjBetPlace betPlace = engineModel.getBetPlace(betId);
        BjBetPlaceWidget betPlaceWidget = betWidgetsMap.get(betId);
        Sound resultSound = getResultSound(handResult);
        // Clearing the hand's cards is chained after the result animation, and endAction runs only
        // after that clear.
        Runnable clearHandAction = new Runnable() {
            @Override
            public void run() {
                cardsAnimator.handClearAnimation(handPanel, endAction).start();
            }
        };

        // When the dealer returns double bets and this place holds a double bet, the loss
        // animation runs with a copy of the bet unit, whatever the hand result. The bet itself is
        // not cleared here.
        if (engineModel.getDealer().isReturnDoubleBet() && betPlace.hasDoubleActionBet()) {
            BetUnit doubleBet = betPlace.getBetUnit().createCopy(false);
            winAnimator.createHandLossAnimation(playerId, resultSound, betPlaceWidget, doubleBet, clearHandAction).start();
        } else {
            // A loss clears the bet before animating, so the animation gets no bet unit.
            if (handResult.equals("loss")) {
                betPlace.clearBet();
                winAnimator.createHandLossAnimation(playerId, resultSound, betPlaceWidget, null, clearHandAction).start();
            } else if (handResult.equals("win")) {
                // A win animates the amount the calculator adds for this score and bet place.
                long betWinAmount = winCalculator.getWinBetToAdd(engineModel.getScore(handId), betId);
                winAnimator.createHandWinAnimation(playerId, resultSound, betPlaceWidget, betWinAmount, clearHandAction).start();
            } else if (handResult.equals("push") || handResult.equals("blackjack")) {
                winAnimator.createHandResultAnimation(playerId, resultSound, clearHandAction).start();
            }
        }
    }

    protected Sound getResultSound(String result) {
        // 'push' maps to PUSH and 'win' to YOU_WIN. Anything else, including loss and blackjack,
        // gets null.
        return result.equals("push")? BjSound.PUSH: result.equals("win")? BjSound.YOU_WIN: null;
    }

    /**
     * Shows "Bust" result for the specified bet place
     *
     * @param handPanel Hand panel object
     * @param betId     ID of the bet place where result should be shown
     * @param endAction Action that will be executed after the displaying finished
     */
    @Override
    public void showBust(final HandPanel handPanel, int betId, Runnable endAction) {
        BjBetPlace betPlace = engineModel.getBetPlace(betId);
        // The loss marker is shown before deciding whether the bet is kept.
        betWidgetsMap.get(betId).showLossBet(true);
        // The bet is cleared and the bust animated only if there is no double bet or the dealer
        // cannot return it. Otherwise the bet and cards are left as they are.
        if (!betPlace.hasDoubleActionBet() || !engineModel.getDealer().isReturnDoubleBetPossible()) {
            betPlace.clearBet();
            winAnimator.createBustAnimation(betId, new Runnable() {
                @Override
                public void run() {
                    // The clear gets a null end action, since the caller's endAction goes to the
                    // sound instead.
                    cardsAnimator.handClearAnimation(handPanel, null).start();
                }
            }).start();
        }
        // endAction is passed to the bust sound call, not to the bust or clear animations.
        BjSound.play(BjSound.BUST, endAction);
    }

    /**
     * Collects player's winnings
     *
     * @param winBets   List of bet place IDs where the player won
     * @param endAction Action that will be executed after the collecting finished
     */
    @Override
    public void collectWin(final List<Integer> winBets, Runnable endAction) {
        // An empty list skips the animation and runs endAction at once.
        if (!winBets.isEmpty()) {
            winAnimator.createCollectWinAnimation(winBets, endAction).start();
        } else {
            runEndAction(endAction);
        }
    }

    protected void runEndAction(Runnable endAction) {
        // A null endAction is skipped, so callers may pass null.
        if (endAction != null) {
            endAction.run();
        }
    }

}
