package com.bralevo.nativeclient.menu.event;

/**
 * Turns the server time on or off.
 */
public class ToggleServerTimeEvent {

	private final boolean enabled;

	public ToggleServerTimeEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
