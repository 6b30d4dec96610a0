package com.bralevo.gameplatform;

import android.app.Activity;
import android.os.Bundle;

/**
 * Starts native games from a launch bundle.
 */
public interface ILauncher {

    void startGame(Activity activity, Bundle bundle, String gameCode, String gameMode, boolean enteredFromPracticeLobby);

    void switchGame(Activity activity, Bundle bundle, String gameCode, String gameMode);
}
