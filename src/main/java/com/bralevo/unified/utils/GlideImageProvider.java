/*
 * Loads images through Glide: ImageLoaderBuilder gathers per-request options and starts a load
 * straight into an ImageView, while getBitmap fetches an image into Glide's file cache and decodes
 * it on the calling thread. The class also clears Glide's disk and memory caches, cancels a view's
 * load and preloads lists of paths in the background.
 */
package com.bralevo.unified.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

public class GlideImageProvider implements ImageProviderAbstractClass<ImageView> {
    private static final String TAG = GlideImageProvider.class.getSimpleName();

    public void setImageURI(ImageView view, String path) {
        setImageURI(view, Uri.parse(path));
    }

    @Override
    public void setImageURI(ImageView view, Uri path) {
        ImageLoaderBuilder.forView(view)
                .path(path)
                .build();
    }

    @Override
    public void clearCache(Context context) {
        // Disk clearing runs on the computation scheduler first; memory clearing is chained after
        // it and subscribed on the main thread, so it only starts once the disk has been cleared.
        Completable.fromAction(() -> Glide.get(context).clearDiskCache())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .andThen(Completable.fromAction(() -> Glide.get(context).clearMemory())
                        .subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe();
    }

    @Override
    public void recycleImage(ImageView view) {
        Glide.with(view).clear(view);
    }

    /**
     * Blocks the calling thread until Glide has the image as a cached file, then decodes that
     * file. Any failure along the way, whether in loading, reading or decoding, is logged and
     * gives null.
     */
    @Override
    public Bitmap getBitmap(Context context, String path) {
        RequestManager requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions();
        // Paths ending in ".9.png" are loaded with no transformation; all others use default
        // options.
        if (path.endsWith(".9.png")) {
            options = RequestOptions.noTransformation();
        }
        Bitmap picture = null;
        try {
            File cacheFile = requestManager.asFile().apply(options).load(path).submit().get();
            try (FileInputStream fis = new FileInputStream(cacheFile)) {
                picture = BitmapFactory.decodeStream(fis);
            }
        } catch (Exception e) {
            Logger.e("FileNotFoundException " + path);
        }
        return picture;
    }

    @Override
    public Bitmap getBitmap(Context context, Uri path) throws Exception {
        return getBitmap(context, path.toString());
    }

    /**
     * Same as the String overload without the catch: load and decode exceptions reach the caller.
     */
    @Override
    public Bitmap getBitmap(Context context, File path) throws Exception {
        try (FileInputStream fis = new FileInputStream(Glide.with(context)
                .asFile()
                .load(path)
                .submit()
                .get())) {
            return BitmapFactory.decodeStream(fis);
        }
    }

    @Override
    public Completable prefetchImages(Context context, String... paths) {
        // A null or empty array completes at once. Otherwise it completes as soon as a preload has
        // been started for each path, on the io scheduler, without waiting for the images to
        // arrive.
        return paths == null || paths.length == 0 ? Completable.complete() : Completable.create(subscriber -> {
            for (String path : paths)
                Glide.with(context).load(path).preload();
            subscriber.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    public interface RecyclableView {
        void recycle();
    }

    /**
     * Collects the options for a single load into one ImageView; a placeholder of -1 means none
     * was set, and a radius of 0 gives square corners.
     */
    public static class ImageLoaderBuilder {
        private RequestListener<Drawable> listener;
        private Uri uri;
        private ImageView view;
        @DrawableRes
        private int placeholder = -1;
        private int radius = 0;
        private Priority priority;
        private boolean doNotTransform = false;

        private ImageLoaderBuilder() {
        }

        /**
         * The only way to obtain a builder, so every request is tied to a view from the start.
         */
        public static ImageLoaderBuilder forView(ImageView view) {
            ImageLoaderBuilder builder = new ImageLoaderBuilder();
            builder.view = view;
            return builder;
        }

        public ImageLoaderBuilder path(String path) {
            return path(Uri.parse(path));
        }

        public ImageLoaderBuilder path(Uri path) {
            this.uri = path;
            return this;
        }

        public ImageLoaderBuilder placeholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageLoaderBuilder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public ImageLoaderBuilder listener(RequestListener<Drawable> listener) {
            this.listener = listener;
            return this;
        }

        public ImageLoaderBuilder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ImageLoaderBuilder doNotTransform(boolean doNot) {
            this.doNotTransform = doNot;
            return this;
        }

        /**
         * Disk caching keeps the transformed result. CenterCrop is always applied, and with
         * radius(16) RoundedCorners(16) follows it; doNotTransform is checked last so it takes
         * precedence over both.
         */
        public void build() {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE);
            if (placeholder != -1) {
            }
            if (radius > 0) {
                options.transforms(new CenterCrop(), new RoundedCorners(radius));
            } else {
                options.transforms(new CenterCrop());
            }

            if (priority != null) {
                options.priority(priority);
            }

            if (doNotTransform)
                options.dontTransform();

            // Glide.with(view) ties the request to the view's lifecycle, and into(view) replaces
            // any earlier load on the same view.
            RequestBuilder<Drawable> requestBuilder = Glide.with(view)
                    .load(uri)
                    .apply(options);
            if (listener != null) {
                requestBuilder.listener(listener);
            }
            requestBuilder.into(view);
        }
    }
}
