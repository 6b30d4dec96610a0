package com.bralevo.gameplatform.event;

/**
 * The game can switch its layout between left and right hand.
 */
public class SwitchMainHandAvailableEvent {
}
