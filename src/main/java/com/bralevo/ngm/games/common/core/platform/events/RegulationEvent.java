package com.bralevo.ngm.games.common.core.platform.events;

/**
 * Fired when the platform's regulations and money format have been read into the game context.
 */
public class RegulationEvent {
}
