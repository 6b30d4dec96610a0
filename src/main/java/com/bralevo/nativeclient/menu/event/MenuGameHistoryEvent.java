package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the game history.
 */
public class MenuGameHistoryEvent {
}
