/*
 * Holds the type labels that trackers pass when logging analytics events.
 */
package com.bralevo.middle.analytics

object LoggerEvents {
    private const val TAG = "Analytics"

    val SEND_EVENT = "sendEvent"
    val TAG_SCREEN = "tagScreen"

    fun d(sdkName: String?, eventType: String, event: String) {
    }
}
