package com.bralevo.gameplatform

import rx.Completable

/**
 * Host of a native game fragment: it learns when autoplay starts and stops, and tells the game
 * when it counts as loaded.
 */
interface GameFragmentWrapper {

    /**
     * Completes once the game is loaded and may be shown.
     */
    val gameLoadedCompletable: Completable

    fun onAutoSpinStarted()

    fun onAutoSpinStopped()
}
