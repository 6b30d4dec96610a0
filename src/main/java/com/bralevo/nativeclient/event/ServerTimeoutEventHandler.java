package com.bralevo.nativeclient.event;

/**
 * Called when the game server stopped answering.
 */
public interface ServerTimeoutEventHandler {

	void onServerTimeout();
}
