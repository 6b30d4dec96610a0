/*
 * Opens one named SharedPreferences file in multi-process mode through the application context,
 * and hands it out for callers to read and write directly.
 */
package com.bralevo.nativeclient.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared between the app's processes.
 */
public class MultiProcessPrefsDB {

    private static final String PREFS_NAME = "multi_process_prefs";

    private final SharedPreferences preferences;

    /**
     * MODE_MULTI_PROCESS is deprecated on the platform, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public MultiProcessPrefsDB(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences getDB() {
        return preferences;
    }
}
