package com.bralevo.nativeclient.context.helper;

/**
 * Game engine core generation and commons library version a game is built with.
 */
public enum CoreVersion {
	CORE20_COMMONS32,
	CORE20_COMMONS40
}
