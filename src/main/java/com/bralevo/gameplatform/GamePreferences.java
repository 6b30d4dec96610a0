package com.bralevo.gameplatform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the native game platform keeps between games: free values stored by key and the
 * "do not show again" choice of the game exit dialog.
 */
public class GamePreferences {

    private static final String PREFS_NAME = "game_platform_preferences";
    private static final String KEY_DO_NOT_SHOW_EXIT_DIALOG = "do_not_show_again_exit_dialog";

    private final SharedPreferences preferences;

    public GamePreferences(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String readFromPrefs(String key) {
        return preferences.getString(key, null);
    }

    public void writeToPrefs(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * False once the player asked not to see the exit dialog again.
     */
    public boolean showExitDialog() {
        return !preferences.getBoolean(KEY_DO_NOT_SHOW_EXIT_DIALOG, false);
    }

    public void setDoNotShowAgainExitDialog(boolean doNotShowAgain) {
        preferences.edit().putBoolean(KEY_DO_NOT_SHOW_EXIT_DIALOG, doNotShowAgain).apply();
    }
}
