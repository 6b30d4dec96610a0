package com.bralevo.middle.realitycheck;

import android.app.Activity;

/**
 * Shows the reality check dialogs the server sends while the lobby is in front, and answers them.
 */
public interface RealityCheck {

    /**
     * Starts listening for reality check messages; the dialogs are shown over this activity.
     */
    void activate(Activity activity);

    void deactivate();

    void realityCheckContinueClicked(String dialogId);

    /**
     * Answers the dialog, logs the player out and returns to the main screen.
     */
    void realityCheckStopClicked(String dialogId);
}
