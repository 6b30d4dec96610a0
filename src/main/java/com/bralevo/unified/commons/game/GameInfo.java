/*
 * Holds localized and default game names and descriptions, parsed from JSON objects whose keys are
 * formatted ids such as "abc_name" or "abc_description". get() returns one lazily created shared
 * instance. The setters merge parsed entries into its maps. The getters look a key up in the
 * localized map first, then in the default map, then fall back.
 */
package com.bralevo.unified.commons.game;

import com.bralevo.unified.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

    private static final String NAME = "%s_name";
    private static final String DESCRIPTION = "%s_description";

    private String currentLocale;

    private Map<String, String> defaultGameTitles = new HashMap<>();

    private Map<String, String> gameTitles = new HashMap<>();

    private Map<String, String> gameDescriptions = new HashMap<>();

    private Map<String, String> defaultGameDescriptions = new HashMap<>();

    /**
     * Volatile so that a thread seeing a non-null reference in get() also sees a fully constructed
     * object.
     */
    private static volatile GameInfo instance = null;

    private GameInfo() {

    }

    public static GameInfo get() {
        // Reads the field once into a local so the fast path needs no lock. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        GameInfo localInstance = instance;
        if (localInstance == null) {
            synchronized (GameInfo.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GameInfo();
                }
            }
        }
        return localInstance;
    }

    public void setDefaultGameTitles(String mapping) {
        parseJsonToMap(mapping, defaultGameTitles);
    }

    public void setGameTitlesWithLocale(String locale, String gameTitles, String defGameTitles) {
        currentLocale = locale;
        parseJsonToMap(gameTitles, this.gameTitles);
        parseJsonToMap(defGameTitles, this.defaultGameTitles);
    }

    public void setGameDescriptions(String locale, String gameTitles, String defGameTitles) {
        currentLocale = locale;
        parseJsonToMap(gameTitles, this.gameDescriptions);
        parseJsonToMap(defGameTitles, this.defaultGameDescriptions);
    }

    /**
     * Merges rather than replaces: existing keys absent from the new JSON stay, and matching keys
     * are overwritten. A null mapping is skipped. On a JSONException the error is logged and
     * entries put before the failure remain.
     */
    private void parseJsonToMap(String mapping, Map<String, String> map) {
        if (mapping != null) {
            try {
                JSONObject json = new JSONObject(mapping);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String name = json.getString(key);
                    map.put(key, name);
                }
            } catch (JSONException e) {
                Logger.e(e);
            }
        }
    }

    public String getGameName(final String gameId) {
        // For gameId "abc" the key is "abc_name". With no entry in either map, "abc" itself is
        // returned.
        final String key = String.format(NAME, gameId);
        if (gameTitles.containsKey(key)) {
            return gameTitles.get(key);
        } else if (defaultGameTitles.containsKey(key)) {
            return defaultGameTitles.get(key);
        } else {
            return gameId;
        }
    }

    public String getGameDescription(final String gameId) {
        final String key = String.format(DESCRIPTION, gameId);
        if (gameDescriptions.containsKey(key)) {
            return gameDescriptions.get(key);
        } else if (defaultGameDescriptions.containsKey(key)) {
            return defaultGameDescriptions.get(key);
        } else {
            return "";
        }
    }

}
