package com.bralevo.gameplatform.event.regulation;

/**
 * The player chose to play with real money from the game menu.
 */
public class StartRealMoneyModeEvent {
}
