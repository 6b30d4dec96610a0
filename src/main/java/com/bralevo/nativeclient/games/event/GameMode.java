package com.bralevo.nativeclient.games.event;

/**
 * Whether the game core plays for real money or in demo mode.
 */
public enum GameMode {
	REAL,
	DEMO
}
