package com.bralevo.nativeclient.menu.event;

/**
 * A menu button defined by the game was pressed; the id is passed on to the game.
 */
public class GameCustomButtonClickEvent {

	private final String buttonId;

	public GameCustomButtonClickEvent(String buttonId) {
		this.buttonId = buttonId;
	}

	public String getButtonId() {
		return buttonId;
	}
}
