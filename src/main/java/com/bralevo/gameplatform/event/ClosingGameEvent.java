package com.bralevo.gameplatform.event;

/**
 * The game is being closed; its state is cleared without keeping the core alive.
 */
public class ClosingGameEvent {
}
