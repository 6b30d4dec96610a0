package com.bralevo.unified.commons.analytics

/**
 * What a game or the lobby needs to report analytics: events and tagged screens.
 */
interface SimpleTracker {

    fun sendEvent(event: AnalyticsEvent)

    fun tagScreen(screen: AnalyticsEvent)
}
