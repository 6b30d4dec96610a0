package com.bralevo.ngm.games.common.core.platform.events;

/**
 * Fired when the player asks for the paytable.
 */
public class PaytableEvent {
}
