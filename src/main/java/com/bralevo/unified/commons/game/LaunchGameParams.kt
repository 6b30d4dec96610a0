/*
 * Holds the mutable options for launching a game. Its fluent setters change the same instance and
 * return it, so calls can be chained. fromIntent rebuilds a few fields from Intent extras.
 * gameId() works out the effective identifier from the explicit id or from the attached game info.
 */
package com.bralevo.unified.commons.game

import android.content.Intent
import android.os.Bundle

import com.bralevo.unified.commons.model.LobbyGameInfo

data class LaunchGameParams(
        var gameId: String? = null,
        var gameInfo: LobbyGameInfo? = null,
        var isRealMode: Boolean = true,
        var options: Bundle? = null,
        var brandName: String = "",
        var multipleGamesEnabled: Boolean = false,
        var skipBrokenGameCheck: Boolean = false,
        var skipKriseCheck: Boolean = false,
        var analyticsParams: Map<String, String> = emptyMap(),
        var isGameSwitch: Boolean = false,
        var gameTour: GameTourModel? = null) {

    companion object {
        const val GAME_ID = "gameID"
        const val REAL_MODE = "realMode"
        const val SKIP_BROKEN_GAME_CHECK = "SKIP_BROKEN_GAME_CHECK_KEY"
        const val SKIP_KRISE_CHECK = "SKIP_KRISE_CHECK_KEY"

        /**
         * A null Intent yields all defaults. Otherwise only gameId, isRealMode and
         * skipBrokenGameCheck are read, and every other field keeps its constructor default.
         */
        fun fromIntent(data: Intent?): LaunchGameParams {
            return if (data == null) {
                LaunchGameParams()
            } else {
                LaunchGameParams(
                        gameId = data.getStringExtra(GAME_ID),
                        isRealMode = data.getBooleanExtra(REAL_MODE, false),
                        skipBrokenGameCheck = data.getBooleanExtra(SKIP_BROKEN_GAME_CHECK, false)
                )
            }
        }
    }

    /**
     * Prefers the explicit gameId, then gameInfo's id, then an empty string. For example, a null
     * gameId with gameInfo id "42" returns "42".
     */
    fun gameId() = gameId
            ?: gameInfo?.id
            ?: ""

    /**
     * This overload sets the id instead of reading it. Like each setter below, it returns this so
     * calls can be chained.
     */
    fun gameId(gameId: String?): LaunchGameParams {
        this.gameId = gameId
        return this
    }

    fun gameInfo(gameInfo: LobbyGameInfo?): LaunchGameParams {
        this.gameInfo = gameInfo
        return this
    }

    fun realMode(isRealMode: Boolean): LaunchGameParams {
        this.isRealMode = isRealMode
        return this
    }

    fun options(options: Bundle?): LaunchGameParams {
        this.options = options
        return this
    }

    fun brandName(brandName: String): LaunchGameParams {
        this.brandName = brandName
        return this
    }

    fun multipleGamesEnabled(isEnabled: Boolean): LaunchGameParams {
        this.multipleGamesEnabled = isEnabled
        return this
    }

    fun skipBrokenGameCheck(isSkip: Boolean): LaunchGameParams {
        this.skipBrokenGameCheck = isSkip
        return this
    }

    fun skipKRiseCheck(skipKriseCheck: Boolean): LaunchGameParams {
        this.skipKriseCheck = skipKriseCheck
        return this
    }

    /**
     * A null map is ignored, so the current analyticsParams are kept rather than cleared.
     */
    fun analyticParams(analyticsParams: Map<String, String>?): LaunchGameParams {
        if (analyticsParams != null) {
            this.analyticsParams = analyticsParams
        }
        return this
    }

    fun gameSwitch(isGameSwitch: Boolean): LaunchGameParams {
        this.isGameSwitch = isGameSwitch
        return this
    }

    fun gameTour(gameTour: GameTourModel?): LaunchGameParams {
        this.gameTour = gameTour
        return this
    }
}
