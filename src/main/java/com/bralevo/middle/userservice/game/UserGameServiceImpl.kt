/*
 * Reports the user's broken games, ends stored game window sessions and tracks whether play is in
 * real mode. A broken-games request goes through the network manager's game service. Each returned
 * code is swapped for its regulation replacement code, and codes the lobby doesn't know are
 * dropped. The result is cached in brokenGameCache until a forced update. Window session ids come
 * from GamePreferences and are removed after each kill call. Mode changes update realMode and are
 * pushed to gameModeSubject.
 */
package com.bralevo.middle.userservice.game

import com.bralevo.casino.client.game.proxy.api.IGameService
import com.bralevo.casino.common.types.game.response.BrokenGamesListInfo
import com.bralevo.casino.gateway.game.messages.BrokenGamesListResponse
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.middle.userservice.NoBrokenGames
import com.bralevo.middle.userservice.NotInitialized
import com.bralevo.unified.commons.GamePreferences
import com.bralevo.unified.commons.game.user.UserGameService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class UserGameServiceImpl(private val middleLayer: MiddleLayer, private val gamePreferences: GamePreferences) : UserGameService {
    private var realMode: Boolean = false
    private val gameModeSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Caps the games placed in BrokenGames; the force flag is still judged on the uncapped count.
     */
    private val maxNumberOfGamesToShow = 4

    /**
     * Only a successful fetch replaces this, and an error leaves it as it was, so a failed fetch
     * is retried on the next call.
     */
    private var brokenGameCache: BrokenGamesInfo = NotInitialized

    override val brokenGames: Single<BrokenGamesInfo> get() {
        return getBrokenGames(false)
    }

    override fun getBrokenGames(forceUpdate: Boolean): Single<BrokenGamesInfo> {
        if (forceUpdate) {
            brokenGameCache = NotInitialized
        }
        // Single.defer holds the network call until subscription, so the cache is written only
        // when the map step runs for a subscriber.
        return if (brokenGameCache is NotInitialized || forceUpdate) {
            Single.defer {
                middleLayer.network
                        .networkManager
                        .apiCall<BrokenGamesListResponse, Nothing>(BrokenGamesListResponse::class.java, null) {
                            getGameService().getBrokenGamesList()
                        }
                        .map { it.data }
                        .map(::processBrokenGamesInfo)
                        .map {
                            brokenGameCache = it; brokenGameCache
                        }
                        .onErrorReturn { NoBrokenGames }
            }
        } else {
            Single.just(brokenGameCache)
        }
    }

    private fun processBrokenGamesInfo(brokenGamesInfo: BrokenGamesListInfo): BrokenGamesInfo {
        val isForceRestoreEnabled = middleLayer.repository.regulationConfig.brokenGameConfig?.forceRestoreEnabled ?: false
        val threshold = middleLayer.repository.regulationConfig.brokenGameConfig?.threshold ?: 0
        // toSet removes duplicate raw codes, but two codes with the same replacement can still
        // both appear.
        val games = brokenGamesInfo.brokenGames.toSet().map { game ->
            middleLayer.repository.regulationConfig.brokenGameConfig?.replacementCodesForRestore?.get(game) ?: game
        }.filter {
            middleLayer.gamesRepository.getLobbyGame(it) != null
        }
        val numberOfGames = games.size
        val listOfGamesToShow = games.take(maxNumberOfGamesToShow)
        // With forceRestoreEnabled, threshold 5 and six known games, four are shown and force is
        // true. A missing threshold defaults to 0, so any non-empty list forces.
        val force = isForceRestoreEnabled && numberOfGames >= threshold
        return if (listOfGamesToShow.isNotEmpty()) BrokenGames(listOfGamesToShow, force) else NoBrokenGames
    }

    override fun killAllWindowSessions() {
        val numberOfWindowSessions = gamePreferences.windowSessionIds.size
        if (numberOfWindowSessions > 0) {
            val gameService = getGameService()
            // Each session is killed on the service before its id is removed from preferences.
            gamePreferences.windowSessionIds
                    .forEach { (gameCode: String, windowId: String) ->
                        gameService.killGameWindowSession(gameCode, windowId)
                        gamePreferences.removeWindowSessionId(gameCode)
                    }
        }
    }

    override fun killWindowSession(gameId: String) {
        // Does nothing when no window id is stored for gameId.
        gamePreferences.windowSessionIds[gameId]?.also { windowId ->
            getGameService().killGameWindowSession(gameId, windowId)
            gamePreferences.removeWindowSessionId(gameId)
        }
    }

    override val isRealMode: Boolean get() {
        return realMode
    }

    override fun setGameMode(isRealPlay: Boolean) {
        realMode = isRealPlay
        // A PublishSubject reaches only current subscribers, so late observers should read
        // isRealMode.
        gameModeSubject.onNext(realMode)
    }

    override fun gameModeObservable(): Observable<Boolean> {
        return gameModeSubject
    }

    private fun getGameService(): IGameService {
        return middleLayer.network.networkManager.getServiceImplementation(IGameService::class.java)
    }
}
