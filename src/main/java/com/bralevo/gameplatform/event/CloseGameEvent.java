package com.bralevo.gameplatform.event;

/**
 * Asks the running game to close; the game fragment helper closes it and goes back to the lobby.
 */
public class CloseGameEvent {
}
