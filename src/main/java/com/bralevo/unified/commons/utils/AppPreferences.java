package com.bralevo.unified.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the app keeps between runs: the URL of the stored splash video and the size of each
 * downloaded game.
 */
public final class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String KEY_SPLASH_VIDEO_URL = "splash_video_url";
    private static final String KEY_GAME_SIZE_PREFIX = "game_size_";

    private static volatile AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance keeps only the application context, so any context may be passed.
     */
    public static AppPreferences instance(Context context) {
        AppPreferences localInstance = instance;
        if (localInstance == null) {
            synchronized (AppPreferences.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppPreferences(context);
                }
            }
        }
        return localInstance;
    }

    /**
     * Null until a URL has been stored.
     */
    public String getSplashVideoUrl() {
        return preferences.getString(KEY_SPLASH_VIDEO_URL, null);
    }

    public void setSplashVideoUrl(String url) {
        preferences.edit().putString(KEY_SPLASH_VIDEO_URL, url).apply();
    }

    /**
     * Size in bytes stored for the game; 0 when none is stored.
     */
    public long getGameSize(String gameId) {
        return preferences.getLong(KEY_GAME_SIZE_PREFIX + gameId, 0L);
    }

    public void putGameSize(String gameId, long size) {
        preferences.edit().putLong(KEY_GAME_SIZE_PREFIX + gameId, size).apply();
    }
}
