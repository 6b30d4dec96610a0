package com.bralevo.middle.location.strategy

/**
 * A provider answered without a location.
 */
class NoLocationException : Exception()
