package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

/**
 * Formats a number of seconds for the cool down panel.
 */
interface ICoolDownTimeFormatter {

    fun formatTime(timeSeconds: Long): String
}
