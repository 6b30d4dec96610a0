package com.bralevo.middle.analytics

import com.bralevo.middle.model.sdk.TagInfo

/**
 * A tag (user attribute) to set on one SDK, with placeholders already filled.
 */
data class TrackerTag(
        val name: String,
        val value: String?,
        val type: TagInfo.Type?
)
