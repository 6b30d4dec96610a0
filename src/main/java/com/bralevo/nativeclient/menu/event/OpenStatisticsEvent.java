package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the game statistics.
 */
public class OpenStatisticsEvent {
}
