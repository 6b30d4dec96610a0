package com.bralevo.nativeclient.menu.event;

/**
 * The player asked to go back to the lobby.
 */
public class ReturnToLobbyEvent {
}
