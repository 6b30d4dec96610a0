/*
 * Adapts games of type "live" to the GameWrapper contract: such games need no download, so they
 * are always reported installed and supported, and they cannot be removed. Asset copying,
 * previous-build cleanup and update checks answer with empty lists, false or null. Starting a game
 * first sends a start event through the platform's tracker, then hands the launch to
 * MultipleGamesPlatform.
 */
package com.bralevo.game.web

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.bralevo.game.GameWrapper
import com.bralevo.game.download.GameDownloadInfo
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.game.download.GameState
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.analytics.SimpleTracker
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.multiple.MultipleGamesPlatform
import io.reactivex.Single
import java.io.File

class LiveGameWrapper:GameWrapper {

    override fun getGameType(): String = "live"

    override fun getEngineType(): Int = 4

    override fun startGame(activity: Activity, launchGameParams: LaunchGameParams) {
        MultipleGamesPlatform.get().apply {
            // Tracking runs before the launch, so the event is sent even if starting fails; the
            // cast throws ClassCastException if the lobby's analytics is not a SimpleTracker.
            trackGameStartEvent(lobby.analytics as SimpleTracker, launchGameParams.gameInfo, launchGameParams.isRealMode)
            startGame(activity, launchGameParams)
        }
    }

    /**
     * Sends nothing when gameInfo is null; otherwise the event name follows the mode, e.g.
     * isRealMode true gives "game_start_live_play_for_real", and a null id throws at the !! check.
     */
    private fun trackGameStartEvent(tracker: SimpleTracker, gameInfo: LobbyGameInfo?, isRealMode : Boolean){
        if(gameInfo != null) {
            tracker.sendEvent(Events.gameEvent(when(isRealMode){
                    true -> "game_start_live_play_for_real"
                    false -> "game_start_live_play_for_fun"
                }, gameInfo.name, gameInfo.id!!))
        }
    }

    /**
     * Uses engine type 4, the same value getEngineType returns. The filler marks the game installed.
     */
    override fun createDownloadInfo(gameInfo: GameInfo): GameDownloadInfo = GameDownloadInfoProvider.get().createGameDownloadInfo(gameInfo.id, 4,
            object : GameDownloadInfoProvider.DownloadInfoFiller() { override fun fillImpl(info: GameDownloadInfo, installedPackageList: List<String>?) {
                // The installed package list is ignored, since nothing is downloaded for this
                // type.
                info.setState(GameState.Installed)
            } }
    )

    /**
     * Left empty because live games have nothing to fetch.
     */
    override fun prepareForDownloading(gameInfo: GameInfo, installedPackageList:List<String>?) {

    }

    /**
     * The state is Installed whatever package list is given.
     */
    override fun onGameUpdateDownloaded(gameInfo: GameInfo, installedPackageList: List<String>): GameState = GameState.Installed

    override fun createLoadingIconUri(context: Context, gameInfo: GameInfo): Uri? = null

    override fun getDownloadedGameDirectory(gameInfo: GameInfo): File? = null

    override fun gameCanBeRemoved() = false

    override fun isGameSupported(gameInfo: GameInfo): Boolean = true

    override fun hasNotCopiedFromAssetsGames(context: Context)= false

    /**
     * A new empty map on each call, so no games are reported as copied from assets.
     */
    override fun copyGamesFromAssets(context: Context): Map<String, List<File>> = hashMapOf<String, List<File>>()

    /**
     * Emits one empty list and completes, so no downloaded games are ever reported.
     */
    override fun getObserveDownloadedGames(): Single<List<String>> = Single.just(ArrayList<String>())

    override fun isDemoModeSupported() = false

    override fun isSupportGameUpdates(): Boolean  = false

    override fun isQuickSwitchSupported()= false

    override fun hasGamesFromPreviousBuilds()= false

    override fun removeGamesFromPreviousBuilds():List<String> = ArrayList<String>()
}
