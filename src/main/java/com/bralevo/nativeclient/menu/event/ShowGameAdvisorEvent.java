package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the game advisor.
 */
public class ShowGameAdvisorEvent {
}
