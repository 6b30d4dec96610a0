package com.bralevo.gameplatform.core;

import com.bralevo.nativeclient.games.event.GameMode;

/**
 * What the platform tells the running game core.
 */
public interface GameEvents {

    void muteSound(boolean mute);

    /**
     * Balance in cents.
     */
    void setGameBalance(long balance);

    void setCasinoLoggedIn(boolean loggedIn);

    void switchGameMode(GameMode gameMode);

    /**
     * Brings the core back to its state before the game was started.
     */
    void resetGame();
}
