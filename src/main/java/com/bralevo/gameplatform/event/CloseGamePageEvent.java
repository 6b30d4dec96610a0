package com.bralevo.gameplatform.event;

/**
 * The game's close-page button was pressed; it is handled like the back button.
 */
public class CloseGamePageEvent {
}
