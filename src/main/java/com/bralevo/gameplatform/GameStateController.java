package com.bralevo.gameplatform;

import rx.Observable;

/**
 * Owner of a running native game's state: it knows the game and clears the game state when the
 * game is closed.
 */
public interface GameStateController {

    /**
     * @param switchCore      the game core is about to be replaced by another one
     * @param logout          the player is logged out as well
     * @param shouldStayAlive the game core is kept, so it is not resumed afterwards
     */
    void clearGameState(boolean switchCore, boolean logout, boolean shouldStayAlive);

    String getCurrentGameCode();

    PlatformGameInfo getCurrentGame();

    /**
     * Loading progress of the game in percent.
     */
    Observable<Integer> getGameLoadingObservable();
}
