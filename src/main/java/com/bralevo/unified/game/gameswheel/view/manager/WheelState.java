package com.bralevo.unified.game.gameswheel.view.manager;

/**
 * The flags WheelPredicate decides on. All start false.
 */
public class WheelState {

    boolean autoplayInProgress;
    boolean menuButtonsVisible;
    boolean secondGameLaunched;
}
