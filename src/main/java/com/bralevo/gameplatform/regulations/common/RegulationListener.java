package com.bralevo.gameplatform.regulations.common;

/**
 * What a regulation asks of the running game.
 */
public interface RegulationListener {

    /**
     * The regulation ends the game session, e.g. after a self exclusion or an exhausted limit.
     */
    void exitToLobby();
}
