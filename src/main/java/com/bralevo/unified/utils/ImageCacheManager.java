package com.bralevo.unified.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Simple L1 cache images manager.
 *
 * <p>
 * Cache images to files and keep paths in SharedPreferences.
 */
public class ImageCacheManager {

    public static final String CACHE_PREFS = "prefetch_cache_preferences";
    private static final String CACHE_PREFS_REVERSED = "cache_preferences_reversed";
    private static final String CACHE_DIR_NAME = "prefetched_images";
    private static final String PATH_SEPARATOR = "/";
    /**
     * 100 * 1024 = 102400 bytes. A 160x160 ARGB_8888 bitmap is exactly 102400 bytes and fits, and
     * anything larger is not kept in memory.
     */
    private static final int LRU_BITMAP_MAX_SIZE = 100 * 1024; //100 kb for each image

    private SharedPreferences cachePrefs;
    private SharedPreferences cachePrefsReversed;
    private String cacheDirPath;
    /**
     * This is null until the cache directory has been checked. Once it is false, it is never
     * retried.
     */
    private Boolean cacheDirAvailable;
    /**
     * Default LruCache sizing counts entries, so at most 24 bitmaps are held.
     */
    private LruCache<String, Bitmap> bitmapLruCache = new LruCache<>(24);

    public ImageCacheManager(Context context) {
        cachePrefs = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
        cachePrefsReversed = context.getSharedPreferences(CACHE_PREFS_REVERSED, Context.MODE_PRIVATE);
        File cacheRoot = context.getCacheDir();
        prepareCacheDir(cacheRoot);
    }

    private void prepareCacheDir(File root) {
        File cacheDir = new File(root, CACHE_DIR_NAME);
        cacheDirPath = cacheDir.getAbsolutePath();
        cacheDirAvailable = cacheReady();
        // Every new instance deletes all files and links left by earlier instances.
        clear();
    }

    /**
     * Cache image to file and save link (if was cached before - identify by path - keep newer).
     *
     * @param path path to prefetch image.
     */
    public void cacheImage(String path) {
        if (path != null) {
            // Files are named by the last path segment, so two sources with the same file name
            // share one file. The older link is dropped and the newer one kept.
            File existingImage = getFileIfExist(path);
            if (existingImage != null) {
                clearCaches(existingImage);
            }
            if (cacheReady()) {
                String resultPath = buildImagePath(path);
                File f = new File(resultPath);
                // This downloads on the calling thread and blocks until the transfer ends or
                // fails.
                boolean saveSuccess = saveImageToFile(path, f);
                // Links are written only after a completed download, so a failed download leaves
                // no entry.
                if (saveSuccess) {
                    cachePrefs.edit().putString(path, resultPath).apply();
                    // The reversed map, from file path to source, lets clearCaches find the source
                    // key from a file.
                    cachePrefsReversed.edit().putString(resultPath, path).apply();
                }
            }
        }
    }

    /**
     * Cache image to file and save link if image wasn't cached before.
     *
     * @param path path to prefetch image.
     * @return bitmap of the cached image.
     */
    public Bitmap cacheIfNotExist(String path) {
        if (!containsImage(path)) {
            cacheImage(path);
        }
        // This is null when the download or decoding failed.
        return getCachedBitmap(path);
    }

    /**
     * Check image cache if file is cached and it path saved in shared prefs.
     *
     * @param path path to prefetch image.
     * @return true if image is cached, and path saved in prefs.
     */
    public Boolean containsImage(String path) {
        // Only the prefs are checked, not whether the file still exists.
        return cacheReady() && cachePrefs.contains(path);
    }

    private File getFileIfExist(String path) {
        File f = null;
        String preEnsurePath = buildImagePath(path);
        File preEnsure = new File(preEnsurePath);
        if (preEnsure.exists()) {
            f = preEnsure;
        }
        return f;
    }

    private void clearCaches(File f) {
        String pathKey = f.getAbsolutePath();
        String removeKey = cachePrefsReversed.getString(pathKey, null);
        //clear caches with stored paths
        if (removeKey != null) {
            cachePrefs.edit().remove(removeKey).apply();
            cachePrefsReversed.edit().remove(pathKey).apply();
            bitmapLruCache.remove(removeKey);
        }
        //clear file cache
        try {
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Return bitmap for the given path. Try to get the image from memory, otherwise decode from file and put to mem cache.
     *
     * @param path path to the image.
     * @return bitmap corresponds to provided path.
     */
    public Bitmap getCachedBitmap(String path) {
        if (path == null || !containsImage(path)) {
            return null;
        }
        //Try to get bitmap from memory
        Bitmap b = bitmapLruCache.get(path);
        // A null or zero-byte bitmap counts as a miss.
        if (!isValidBitmap(b)) {
            //if not successfully - decode image from file
            String imagePath = cachePrefs.getString(path, null);
            if (imagePath != null) {
                b = BitmapFactory.decodeFile(imagePath);
                if (isValidBitmap(b)) { //if decode success - put to LRU (if size fit)
                    putToLruIfFitSize(path, b);
                    return b;
                }
            }
            return null;
        } else {
            return b;
        }
    }

    private void putToLruIfFitSize(String path, Bitmap bitmap) {
        if (LRU_BITMAP_MAX_SIZE >= bitmap.getByteCount()) {
            bitmapLruCache.put(path, bitmap);
        }
    }

    private String buildImagePath(String sourcePath) {
        // For example, "a/b/c.png" becomes cacheDirPath + "/c.png". A query string after the name
        // stays part of it.
        String[] pathChunks = sourcePath.split(PATH_SEPARATOR);
        StringBuilder path = new StringBuilder(cacheDirPath);
        path.append(PATH_SEPARATOR);
        path.append(pathChunks[pathChunks.length - 1]);
        return path.toString();
    }

    private boolean cacheReady() {
        if (cacheDirAvailable == null) {
            cacheDirAvailable = createDirIfNotExist(cacheDirPath);
        }
        return cacheDirAvailable;
    }

    private boolean createDirIfNotExist(String path) {
        File cacheDir = new File(path);
        boolean dirReady;
        if (!cacheDir.exists()) {
            // mkdir, not mkdirs, so the parent (the app cache dir) must already exist.
            dirReady = cacheDir.mkdir();
            if (!dirReady) {
                Logger.v("Failed to create prefetch directory");
            }
        } else {
            dirReady = true;
        }
        return dirReady;
    }

    private boolean saveImageToFile(String src, File dest) {
        InputStream input = null;
        FileOutputStream output = null;
        boolean result = false;
        try {
            if (!dest.exists() && !dest.createNewFile()) {
                return false;
            } else {
                // false means overwrite, so an existing file is replaced rather than appended to.
                output = new FileOutputStream(dest, false);
            }
            URL url = new URL(src);
            input = url.openStream();
            byte buffer[] = new byte[1024];
            int dataSize;
            while ((dataSize = input.read(buffer)) != -1) {
                output.write(buffer, 0, dataSize);
            }
            result = true;
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            // If opening failed, output or input is still null. The exception that causes is
            // caught and logged here.
            try {
                output.flush();
                output.close();
            } catch (Exception e) {
                Logger.e(e);
            }
            try {
                input.close();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return result;
    }

    /**
     * Remove all cached preferences and files.
     */
    public void clear() {
        if (cacheReady()) {
            cachePrefs.edit().clear().apply();
            cachePrefsReversed.edit().clear().apply();
            File cacheDir = new File(cacheDirPath);
            for (File f : cacheDir.listFiles()) {
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isValidBitmap(Bitmap b) {
        return b != null && b.getByteCount() > 0;
    }
}
