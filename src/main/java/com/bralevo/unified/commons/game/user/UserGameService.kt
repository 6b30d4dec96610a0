/*
 * Declares a user's game operations: real versus fun play mode, which can be read directly or
 * observed, closing window sessions, and fetching broken games info.
 */
package com.bralevo.unified.commons.game.user

import com.bralevo.middle.userservice.BrokenGamesInfo

import io.reactivex.Observable
import io.reactivex.Single

interface UserGameService {
    val isRealMode: Boolean
    fun killWindowSession(gameId: String)
    fun killAllWindowSessions()
    fun setGameMode(isRealPlay: Boolean)
    fun gameModeObservable(): Observable<Boolean>
    val brokenGames: Single<BrokenGamesInfo>
    fun getBrokenGames(forceUpdate: Boolean): Single<BrokenGamesInfo>
}
