package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the game settings.
 */
public class OpenSettingsEvent {
}
