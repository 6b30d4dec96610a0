package com.bralevo.unified.commons.game.multiple;

/**
 * Keeps track of games played side by side.
 */
public interface MultipleGamesManager {

    boolean isMultiGameStarted();
}
