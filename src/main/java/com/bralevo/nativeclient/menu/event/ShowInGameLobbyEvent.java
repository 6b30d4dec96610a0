package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the in-game lobby.
 */
public class ShowInGameLobbyEvent {
}
