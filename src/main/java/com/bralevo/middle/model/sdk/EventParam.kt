package com.bralevo.middle.model.sdk

/**
 * A parameter of an analytics event in the SDK config: a text value or a map of nested parameters.
 */
sealed class EventParam
