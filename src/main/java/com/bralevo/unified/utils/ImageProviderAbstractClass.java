package com.bralevo.unified.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import io.reactivex.Completable;

/**
 * Loads images into views of type V and as bitmaps, and manages the image caches.
 */
public interface ImageProviderAbstractClass<V> {

    void setImageURI(V view, Uri path);

    void clearCache(Context context);

    /**
     * Releases the image the view holds.
     */
    void recycleImage(V view);

    /**
     * Blocks until the image is loaded; null when it cannot be loaded.
     */
    Bitmap getBitmap(Context context, String path);

    Bitmap getBitmap(Context context, Uri path) throws Exception;

    Bitmap getBitmap(Context context, File path) throws Exception;

    /**
     * Loads the images into the cache without showing them.
     */
    Completable prefetchImages(Context context, String... paths);
}
