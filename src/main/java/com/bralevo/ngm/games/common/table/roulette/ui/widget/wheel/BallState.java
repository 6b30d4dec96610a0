package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

/**
 * What the ball does in a wheel frame.
 */
public enum BallState {
    BALL_CIRCLE, BALL_FALL, BALL_LAY;

    /**
     * Lower-case name, e.g. "ball_lay"; the ball sprite ids start with it.
     */
    public String id() {
        return name().toLowerCase();
    }
}
