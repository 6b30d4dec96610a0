package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the game help.
 */
public class OpenHelpEvent {
}
