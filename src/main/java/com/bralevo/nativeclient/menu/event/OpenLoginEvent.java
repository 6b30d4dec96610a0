package com.bralevo.nativeclient.menu.event;

/**
 * The player asked to log in to play for real.
 */
public class OpenLoginEvent {
}
