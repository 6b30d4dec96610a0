/*
 * Declares a game tour that is started from an Activity and a model, is told of lifecycle and game
 * events, and can advance to the next game.
 */
package com.bralevo.unified.commons.game;

import android.app.Activity;

public interface GameTour {

    void startGameTour(Activity activity, GameTourModel model);

    void onResume(Activity activity);

    void onGameStart(String gameCode);

    void onPause();

    void setCallback(QuickGameSwitch.Callback callback);

    boolean isInGameTour();

    boolean nextGameIsAvailable();

    void switchToNextGame();

    void onGameExit(boolean startNextGameTour);
}
