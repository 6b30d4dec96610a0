/*
 * Keeps three flags in one WheelState and tells its Callback to show or hide the wheel view
 * whenever any flag really changes. Each setter writes the shared state and then runs
 * WheelPredicate over all three flags, so the callback gets the combined result, not the flag that
 * changed. No callback runs until the first change.
 */
package com.bralevo.unified.game.gameswheel.view.manager;

public class WheelStateManager {

    private final WheelState state;
    private final WheelPredicate predicate;

    private final Callback callback;


    public WheelStateManager(Callback callback) {
        state = new WheelState();
        predicate = new WheelPredicate();
        this.callback = callback;
    }

    public void setAutoplayInProgress(boolean autoplayInProgress) {
        // Setting a flag to the value it already has does nothing, so repeated calls send no
        // callback.
        if (state.autoplayInProgress != autoplayInProgress) {
            state.autoplayInProgress = autoplayInProgress;
            notifyStateChanged();
        }
    }

    public void setMenuButtonsVisible(boolean menuButtonsVisible) {
        if (state.menuButtonsVisible != menuButtonsVisible) {
            state.menuButtonsVisible = menuButtonsVisible;
            notifyStateChanged();
        }
    }

    public void setSecondGameLaunched(boolean secondGameLaunched) {
        if (state.secondGameLaunched != secondGameLaunched) {
            state.secondGameLaunched = secondGameLaunched;
            notifyStateChanged();
        }
    }

    /**
     * Sends exactly one callback per change, even when the result is the same as before. For
     * example, turning autoplay off while the menu is hidden sends onHideWheelView again.
     */
    private void notifyStateChanged() {
        if (predicate.apply(state)) {
            callback.onShowWheelView();
        } else {
            callback.onHideWheelView();
        }
    }


    public interface Callback {

        void onShowWheelView();

        void onHideWheelView();
    }
}
