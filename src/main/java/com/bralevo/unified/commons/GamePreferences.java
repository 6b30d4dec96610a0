package com.bralevo.unified.commons;

import java.util.Map;

/**
 * Stored window session ids of the games, keyed by game code.
 */
public interface GamePreferences {

    void saveWindowSessionId(String gameId, String windowSessionId);

    void removeWindowSessionId(String gameId);

    /**
     * Game code to window session id for every game that still has one stored.
     */
    Map<String, String> getWindowSessionIds();

    /**
     * Values that HTML5 games keep in the platform's local storage.
     */
    void saveLocalStorageValue(String key, String value);

    Map<String, String> getLocalStorageValues();
}
