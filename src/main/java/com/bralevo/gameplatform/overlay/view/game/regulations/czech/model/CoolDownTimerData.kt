package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

/**
 * One cool down timer notification, all values in seconds: time played so far, the playing time
 * limit and the cool down period that follows it.
 */
data class CoolDownTimerData(
        val currentlyPlayedTime: Long,
        val playingTimeLimit: Long,
        val coolDownPeriod: Long)
