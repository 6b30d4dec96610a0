package com.bralevo.unified.commons.game.multiple;

import rx.Observable;

/**
 * Keeps track of games played side by side.
 */
public interface MultipleGamesManager {

    Observable<Boolean> isMultiGameStarted();
}
