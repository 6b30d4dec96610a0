package com.bralevo.ngm.games.common4.core.platform.events;

/**
 * Fired when the player asks for the paytable.
 */
public class PaytableEvent {
}
