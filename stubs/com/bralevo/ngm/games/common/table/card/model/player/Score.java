/*
 * Stand-in for the game framework (headless, no drawing): the score of a hand: its result
 * ("win", "loss", "push", "blackjack") and whether it is a blackjack, as the engine set them.
 */
package com.bralevo.ngm.games.common.table.card.model.player;

public class Score {

    private String result;
    private boolean blackjack;

    public Score(String result, boolean blackjack) {
        this.result = result;
        this.blackjack = blackjack;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isBlackjack() {
        return blackjack;
    }

    public void setBlackjack(boolean blackjack) {
        this.blackjack = blackjack;
    }
}
