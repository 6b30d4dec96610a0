/*
 * Reports true only while autoplay runs, menu buttons are visible and no second game has launched.
 */
package com.bralevo.unified.game.gameswheel.view.manager;

import com.google.common.base.Predicate;

public class WheelPredicate implements Predicate<WheelState> {

    @Override
    public boolean apply(WheelState state) {
        return state.autoplayInProgress && state.menuButtonsVisible && !state.secondGameLaunched;
    }
}
