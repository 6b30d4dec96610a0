/*
 * Formats a count of seconds as HH:mm:ss by treating it as a UTC instant; 3661 gives 01:01:01, and
 * hours wrap after 24.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

import java.text.SimpleDateFormat
import java.util.TimeZone

class CoolDownTimeFormatter {

    companion object : ICoolDownTimeFormatter {

        override fun formatTime(timeSeconds: Long): String {
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return simpleDateFormat.format(timeSeconds * 1000)
        }
    }
}
