package com.bralevo.nativeclient.menu.event;

/**
 * Turns the game sound on or off.
 */
public class ToggleSoundEvent {

	private final boolean enabled;

	public ToggleSoundEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
