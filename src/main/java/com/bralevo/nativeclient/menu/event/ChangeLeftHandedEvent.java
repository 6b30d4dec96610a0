package com.bralevo.nativeclient.menu.event;

/**
 * The player switched between left and right hand layout; handlers toggle the current setting.
 */
public class ChangeLeftHandedEvent {
}
