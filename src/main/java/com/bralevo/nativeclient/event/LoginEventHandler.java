package com.bralevo.nativeclient.event;

/**
 * Called when the player logged in, with the new session token.
 */
public interface LoginEventHandler {

	void onLogin(String token);
}
