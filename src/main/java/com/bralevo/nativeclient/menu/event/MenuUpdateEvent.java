package com.bralevo.nativeclient.menu.event;

/**
 * The menu buttons changed and have to be shown again.
 */
public class MenuUpdateEvent {
}
