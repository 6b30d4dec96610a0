package com.bralevo.unified.commons.dialogs.spain;

/**
 * Dialogs of the Spanish regulation, reached through the lobby.
 */
public interface SpainDialogs {
}
