package com.bralevo.nativeclient.event;

/**
 * Returned by NCEventBus.addHandler; removes that handler again.
 */
public interface HandlerRegistration {

	void removeHandler();
}
