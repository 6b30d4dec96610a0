package com.bralevo.middle.analytics

/**
 * A screen to tag on one SDK: the lobby action, the SDK's screen name and the event placeholders.
 */
data class ScreenTag(
        val action: String,
        val name: String,
        val placeholders: Map<String, String?>
)
