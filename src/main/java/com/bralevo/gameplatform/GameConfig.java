/*
 * Holds the per-game settings read from a game's asset folder and answers feature questions about
 * it. GameConfig keeps at most one GameSettings, created by initGameSettings and dropped by
 * resetGameSettings, so getSettings returns null before the first init and after a reset.
 * GameSettings loads config.json from the assets path into one JSON object. It loads the "config"
 * object of a config.jmm file found under the same folder into a second object. The flag, code and
 * menu getters read the first object, orientation reads the second and server type reads both. The
 * JSON-backed getters fall back to defaults when their JSON or key is missing.
 */
package com.bralevo.gameplatform;

import android.content.pm.ActivityInfo;

import com.bralevo.gameplatform.utils.FileFinder;
import com.bralevo.nativeclient.configuration.Configuration;
import com.bralevo.unified.commons.menu.GameMenuButtonsConfig;
import com.bralevo.unified.commons.menu.GameMenuCustomButton;
import com.bralevo.unified.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {

    private static final String LOG_TAG = GameConfig.class.getSimpleName();

    private static final String TAG = GameConfig.class.getSimpleName();

    private static final String SERVER_TYPE = "server_type";
    public static final String SERVER_TYPE_GTS = "gts";
    public static final String SERVER_TYPE_CASINO = "casino";

    private static final String KEY_CHEATS_ENABLED =  "cheats_enabled";
    private static final String JACKPOT_ENABLE = "jackpotEnable";
    private static final String FORBIDDEN_BUTTONS = "cpMobileForbiddenButtons";
    private static final String ID = "id";
    private static final String FSB_ACTIVE = "fsbActive";
    private static final String GTS_GAME = "GTSGame";
    private static final String GC_ACTIVE = "gcActive";
    private static final String GC_VERSION = "gcVersion";
    private static final String GAMECODE = "game_code";

    private GameSettings gameSettings;

    public GameSettings getSettings() {
        return gameSettings;
    }

    /**
     * Replaces any earlier settings. The constructor reads both files on the calling thread during
     * this call.
     */
    public void initGameSettings(String gameAssetsPath, String language) {
        gameSettings = new GameSettings(gameAssetsPath, language);
    }

    public void resetGameSettings() {
        gameSettings = null;
    }

    public static class GameSettings {
        private String path;

        private static final String CONFIG_FILE = "config.jmm";
        private static final String DEFAULT_SUFFIX_TO_CONFIG = "/config.json";
        private static final String ADD_MENU_BUTTONS =
                "addMenuButtons";

        private static final String MENU_BUTTONS_CONFIG =
                "menuButtonsConfig";

        private static final String SHOW_SETTINGS =
                "showSettings";
        private static final String SHOW_HELP =
                "showHelp";
        private static final String PAYTABLE_CAPTION =
                "paytableCaption";

        private JSONObject json;
        /**
         * Stays null when config.jmm is absent, when config.json failed to load, or when reading
         * config.jmm throws.
         */
        private JSONObject fullConfigJson;
        private String gameAssetsPath = "";
        private String language;
        private GameMenuButtonsConfig gameMenuButtonsConfig;
        /**
         * Changed only by setSupportedOrientation. The orientation that getOrientation reads from
         * config.jmm does not feed it.
         */
        private int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        private GameSettings(String gameAssetsPath, String language) {
            if (gameAssetsPath != null) {
                this.gameAssetsPath = gameAssetsPath;
            }
            path = gameAssetsPath + DEFAULT_SUFFIX_TO_CONFIG;
            this.language = language;
            init();
        }

        /**
         * Both reads share one try block, so a bad config.json also skips config.jmm.
         * readMenuButtonsConfig runs after either outcome, so gameMenuButtonsConfig is set
         * whenever construction finishes.
         */
        private void init() {
            try {
                json = Configuration.getJsonFromFile(new File(path));
                loadFullConfigJson();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "File not found for game config: " + path);
                Logger.e(e);
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "JSON is not valid in file: " + path);
                Logger.e(e);
            }

            readMenuButtonsConfig();
        }

        private void loadFullConfigJson() throws IOException, JSONException {
            FileFinder fileFinder = new FileFinder();
            // FileFinder searches under the assets folder for config.jmm. Only its top-level
            // "config" object is kept, and a missing "config" key throws JSONException into init's
            // handler.
            File configFile = fileFinder.findFileInDir(new File(gameAssetsPath), CONFIG_FILE);
            if (configFile != null && configFile.exists()) {
                fullConfigJson = Configuration.getJsonFromFile(configFile).getJSONObject("config");
            }
            fileFinder.clear();
        }

        public Orientation getOrientation() {
            if (fullConfigJson != null && fullConfigJson.has("supported_orientation")) {
                try {
                    // valueOf is case-sensitive, so only landscape, portrait or both are accepted.
                    // For example, "Portrait" throws, the exception is swallowed, and the method
                    // falls through to landscape.
                    return Orientation.valueOf(fullConfigJson.getString("supported_orientation"));
                } catch (Exception e) {
                }
            }
            // Reached only on the fallback path, because a parsed value returns above.
            Logger.e("Can't read orientation from game config");
            return Orientation.landscape;
        }


        public String getServerType() {
            String serverType = "";
            // The GTSGame flag in config.json takes precedence over server_type in config.jmm.
            // With neither, an empty string is returned.
            if (isGtsGame()) {
                serverType = SERVER_TYPE_GTS;
            } else if (fullConfigJson != null && fullConfigJson.has(SERVER_TYPE)) {
                try {
                    serverType = fullConfigJson.getString(SERVER_TYPE);
                } catch (Exception e) {
                }
            }
            return serverType;
        }

        //IS JACKPOTENABLE
        public boolean isJackpotEnable() {
            // Logs at error level on every call, whatever the result.
            boolean isJackpot = false;
            if (json != null) {
                // optBoolean also accepts the strings true or false, and yields false for any
                // other value.
                isJackpot = json.optBoolean(JACKPOT_ENABLE, false);
            }
            Logger.e(LOG_TAG, "isJackpotEnable: " + isJackpot);
            return isJackpot;
        }


        //getCpMobileForbiddenButtons
        private Set<String> getForbiddenButtons() {
            // This is a HashSet, so a repeated id is kept once.
            Set<String> ids = new HashSet<String>();
            if (json != null) {
                if (json.has(FORBIDDEN_BUTTONS)) {
                    try {
                        JSONArray jsonArray = json.getJSONArray(FORBIDDEN_BUTTONS);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            // Entries without an id are skipped. An exception midway, such as a
                            // non-object entry, ends the scan but keeps the ids already added.
                            if (jsonobject.has(ID))
                                ids.add(jsonobject.getString(ID));
                        }
                        Logger.e(LOG_TAG, FORBIDDEN_BUTTONS + " found IN JSON: " + jsonArray);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            } else {
                // Only a null json is logged here. A json without the key returns an empty set
                // silently.
                Logger.e(LOG_TAG, FORBIDDEN_BUTTONS + " is not FOUND IN JSON");
            }
            return ids;
        }

        //FSB Active
        public boolean isFreeSpinsActive() {
            boolean isFsbActive = false;
            if (json != null) {
                // Because of the has check, a missing key keeps false without a log line. A value
                // that is present but not boolean also yields false.
                if (json.has(FSB_ACTIVE)) {
                    isFsbActive = json.optBoolean(FSB_ACTIVE);
                    Logger.e(LOG_TAG, FSB_ACTIVE + " found IN JSON: " + isFsbActive);
                }
            } else {
                Logger.e(LOG_TAG, FSB_ACTIVE + " is not FOUND IN JSON");
            }
            return isFsbActive;
        }

        //GTS game
        public boolean isGtsGame() {
            boolean value = false;
            if (json != null) {
                if (json.has(GTS_GAME)) {
                    value = json.optBoolean(GTS_GAME);
                    Logger.e(LOG_TAG, GTS_GAME + " found IN JSON: " + value);
                }
            } else {
                Logger.e(LOG_TAG, GTS_GAME + " is not FOUND IN JSON");
            }
            return value;
        }

        //GOLDEN CHIP
        public boolean isGoldenChipActive() {
            boolean value = false;
            if (json != null) {
                if (json.has(GC_ACTIVE)) {
                    value = json.optBoolean(GC_ACTIVE);
                    Logger.e(LOG_TAG, GC_ACTIVE + " found IN JSON: " + value);
                }
            } else {
                Logger.e(LOG_TAG, GC_ACTIVE + " is not FOUND IN JSON");
            }
            return value;
        }

        public int getGoldenChipVersion() {
            // -1 marks no json or no key. A present but non-numeric value gives optInt's default
            // of 0, so "gcVersion":"x" returns 0.
            return json != null && json.has(GC_VERSION) ? json.optInt(GC_VERSION) : -1;
        }

        public boolean isTableGame() {
            boolean isTableGame = false;
            if (json != null) {
                if (json.has("tableGame")) {
                    isTableGame = json.optBoolean("tableGame", isTableGame);
                    Logger.e(LOG_TAG, "ISTABLEGAME VALUE FOUND IN JSON: " + isTableGame);
                }
            } else {
                Logger.e(LOG_TAG, "ISTABLEGAME VALUE NOT FOUND IN JSON, USE DEFAULT INSTEAD: " + isTableGame);
            }
            return isTableGame;
        }

        public boolean hasStatistic() {
            if (json != null && json.has(ADD_MENU_BUTTONS)) {
                try {
                    JSONArray jsonArray = json.getJSONArray(ADD_MENU_BUTTONS);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // The id match ignores case, so Statistic or STATISTIC count. A JSON error
                        // stops the scan and returns false even if a later entry would match.
                        if (jsonobject.has("id") && "statistic".equalsIgnoreCase(jsonobject.getString("id"))) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }
            return false;
        }

        //GameCode
        public String getGameCode() {
            String gameCode = "";
            if (json != null) {
                if (json.has(GAMECODE)) {
                    // optString turns a non-string value into its text, so 42 becomes "42".
                    gameCode = json.optString(GAMECODE);
                    Logger.e(LOG_TAG, "gameCode found IN JSON: " + gameCode);
                }
            } else {
                Logger.e(LOG_TAG, "GameCode is not FOUND IN JSON");
            }
            return gameCode;
        }


        /**
         * Builds a new list on each call and calls getGameCode, with its log line, once per
         * button. A bad entry ends the loop but keeps the buttons already added.
         */
        private List<GameMenuCustomButton> getGameButtons() {
            List<GameMenuCustomButton> list = new ArrayList<>();
            JSONObject jsonobject;

            if (json != null && json.has(ADD_MENU_BUTTONS)) {
                try {
                    JSONArray jsonArray = json.getJSONArray(ADD_MENU_BUTTONS);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonobject = jsonArray.getJSONObject(i);
                        list.add(new GameMenuCustomButton(language, getGameCode(), gameAssetsPath, jsonobject));
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }
            return list;
        }

        private void readMenuButtonsConfig() {
            boolean showSettings = false;
            // Defaults used when menuButtonsConfig is absent or unreadable: settings hidden, help
            // shown and an empty caption.
            boolean showHelp = true;
            String paytableCaption = "";

            if (json != null && json.has(MENU_BUTTONS_CONFIG)) {
                try {
                    JSONObject buttonsJson = json.getJSONObject(MENU_BUTTONS_CONFIG);
                    showSettings = buttonsJson.optBoolean(SHOW_SETTINGS, false);
                    showHelp = buttonsJson.optBoolean(SHOW_HELP, true);
                    paytableCaption = buttonsJson.optString(PAYTABLE_CAPTION);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }

            gameMenuButtonsConfig = new GameMenuButtonsConfig(showSettings, showHelp, paytableCaption);
            // Forbidden buttons are read once here, at construction. Custom buttons, by contrast,
            // are rebuilt on every getMenuButtonsConfig call.
            gameMenuButtonsConfig.setForbiddenButtons(getForbiddenButtons());
        }

        public GameMenuButtonsConfig getMenuButtonsConfig() {
            // Returns the same shared object each time, replacing its custom buttons with a
            // freshly built list on every call.
            gameMenuButtonsConfig.setCustomButtons(getGameButtons());
            return gameMenuButtonsConfig;
        }

        public int getSupportedOrientation() {
            return orientation;
        }

        public void setSupportedOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * The constant names are the exact lowercase strings that supported_orientation in config.jmm
     * must hold.
     */
    public enum Orientation {
        landscape,
        portrait,
        both
    }
}
