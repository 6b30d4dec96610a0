package com.bralevo.nativeclient.menu.event;

/**
 * The player chose to play with the game bonus.
 */
public class StartGameBonusModeEvent {
}
