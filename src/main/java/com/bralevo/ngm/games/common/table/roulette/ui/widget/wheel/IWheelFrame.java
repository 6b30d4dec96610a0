package com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel;

/**
 * One frame of the wheel: the frames of its sprites and what the ball does.
 */
public interface IWheelFrame {

    /**
     * Sets the sprites to this frame.
     */
    void show();

    int getPocketsFrame();

    BallState getBallState();
}
