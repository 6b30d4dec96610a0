/*
 * Contract for switching reality-check handling on and off and reporting the player's dialog
 * choice.
 */
package com.bralevo.gameplatform.regulations.feature.realitycheck;

public interface IRealityCheck {
    void activate();

    void deactivate(boolean isActivityFinishing);

    void realityCheckStopClicked(String dialogId);

    void realityCheckContinueClicked(String dialogId);
}
