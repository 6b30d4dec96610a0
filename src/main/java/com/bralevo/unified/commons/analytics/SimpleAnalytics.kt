package com.bralevo.unified.commons.analytics

/**
 * Analytics as the lobby and the games see it. Start times saved under an event name let a later
 * multi-step event report how long it took.
 */
interface SimpleAnalytics : SimpleTracker {

    fun sendPendingEvents()

    fun saveEvents()

    fun saveEventStartTime(eventName: String, time: Long)

    /**
     * Each saved start time can be taken once; a name that was never started gives null.
     */
    fun removeEventStartTime(eventName: String): Long?
}
