package com.bralevo.middle.analytics

import com.bralevo.middle.model.sdk.EventParam

/**
 * An event as one SDK gets it: the lobby action, the SDK's event name and its parameters, with
 * placeholders already filled.
 */
data class TrackerEvent(
        val action: String,
        val name: String,
        val params: Map<String, EventParam>
)
