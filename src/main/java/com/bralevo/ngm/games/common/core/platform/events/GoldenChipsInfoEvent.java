package com.bralevo.ngm.games.common.core.platform.events;

/**
 * Fired when the player asks for the golden chips information.
 */
public class GoldenChipsInfoEvent {
}
