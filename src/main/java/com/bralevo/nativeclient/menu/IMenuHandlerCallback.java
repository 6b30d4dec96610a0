package com.bralevo.nativeclient.menu;

/**
 * Receives the events the game menu produces.
 */
public interface IMenuHandlerCallback {

	void post(Object event);
}
