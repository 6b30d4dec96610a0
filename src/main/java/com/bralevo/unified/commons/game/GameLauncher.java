package com.bralevo.unified.commons.game;

import java.util.Map;

/**
 * A screen that can start a game in real mode, e.g. from a link in a message.
 */
public interface GameLauncher {

    /**
     * @param analyticsParams may be null.
     */
    void runGameForReal(String gameId, Map<String, String> analyticsParams);
}
