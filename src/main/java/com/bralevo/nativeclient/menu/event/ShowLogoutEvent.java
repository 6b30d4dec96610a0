package com.bralevo.nativeclient.menu.event;

/**
 * The player asked to log out.
 */
public class ShowLogoutEvent {
}
