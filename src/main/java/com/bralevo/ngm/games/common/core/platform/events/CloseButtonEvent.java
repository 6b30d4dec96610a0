package com.bralevo.ngm.games.common.core.platform.events;

/**
 * Fired when the player asks to leave the game (the back button).
 */
public class CloseButtonEvent {
}
