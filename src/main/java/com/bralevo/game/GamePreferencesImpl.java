/*
 * Stores per-game window session ids and the local storage values of HTML games in two private
 * SharedPreferences files, both opened once in the constructor. Writes use apply, so they return
 * before the value reaches disk. Both read methods go through one helper that copies the string
 * entries into a new map.
 */
package com.bralevo.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.unified.commons.GamePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the window session ids of the games in their own preferences file, one entry per game
 * code, and the values HTML games put into their local storage in another.
 */
public class GamePreferencesImpl implements GamePreferences {

    private static final String PREFS_NAME = "game_window_sessions";
    private static final String LOCAL_STORAGE_PREFS_NAME = "game_local_storage";

    private final SharedPreferences preferences;
    private final SharedPreferences localStorage;

    public GamePreferencesImpl(Context context) {
        // Both files are opened through the application context, so this object holds no reference
        // to the activity or service that builds it.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.localStorage = context.getApplicationContext().getSharedPreferences(LOCAL_STORAGE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveWindowSessionId(String gameId, String windowSessionId) {
        preferences.edit().putString(gameId, windowSessionId).apply();
    }

    @Override
    public void removeWindowSessionId(String gameId) {
        preferences.edit().remove(gameId).apply();
    }

    @Override
    public Map<String, String> getWindowSessionIds() {
        return readStrings(preferences);
    }

    public void saveLocalStorageValue(String key, String value) {
        localStorage.edit().putString(key, value).apply();
    }

    public Map<String, String> getLocalStorageValues() {
        return readStrings(localStorage);
    }

    /**
     * Builds a new HashMap on every call, so a caller may change it without touching the stored
     * file. Entries that hold any type other than String are left out.
     */
    private static Map<String, String> readStrings(SharedPreferences preferences) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
