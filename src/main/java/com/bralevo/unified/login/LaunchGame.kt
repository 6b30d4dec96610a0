/*
 * An after-login action carrying the game to launch, with optional analytics parameters and an
 * optional tour.
 */
package com.bralevo.unified.login

import com.bralevo.unified.commons.game.GameTourModel
import com.bralevo.unified.commons.model.GameInfo

data class LaunchGame(val gameInfo: GameInfo, val analyticParams: Map<String, String>?, val gameTour: GameTourModel?) : AfterLoginAction()
