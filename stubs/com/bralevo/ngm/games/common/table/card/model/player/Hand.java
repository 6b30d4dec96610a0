/*
 * Stand-in for the game framework (headless, no drawing): a hand: id, its bet place and its score.
 */
package com.bralevo.ngm.games.common.table.card.model.player;

public class Hand {

    private final int id;
    private final BjBetPlace betPlace;
    private Score score = new Score(null, false);

    public Hand(int id, BjBetPlace betPlace) {
        this.id = id;
        this.betPlace = betPlace;
    }

    public int getId() {
        return id;
    }

    public BjBetPlace getBetPlace() {
        return betPlace;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }
}
