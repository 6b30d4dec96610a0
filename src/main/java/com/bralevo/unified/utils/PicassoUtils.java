package com.bralevo.unified.utils;

import android.content.Context;

import java.io.File;

/**
 * The disk cache of images loaded with Picasso: the "picasso-cache" folder in the app's cache
 * directory.
 */
public final class PicassoUtils {

    private static final String LOG_TAG = "PicassoUtils";
    private static final String PICASSO_CACHE = "picasso-cache";

    private PicassoUtils() {
    }

    /**
     * Deletes every cached image; the folder itself is kept. Blocks while deleting.
     */
    public static void clearCache(Context context) {
        File cacheDir = new File(context.getCacheDir(), PICASSO_CACHE);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            Logger.w(LOG_TAG, "Cannot delete " + file);
        }
    }
}
