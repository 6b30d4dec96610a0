package com.bralevo.nativeclient.menu.event;

/**
 * The player asked for the next game of the game tour.
 */
public class GameTourNextGameEvent {
}
