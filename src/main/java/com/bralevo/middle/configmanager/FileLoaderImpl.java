package com.bralevo.middle.configmanager;

import com.bralevo.unified.utils.Logger;

import io.reactivex.Single;

import java.io.IOException;

/**
 * Loads a file online and falls back to the offline loader (the cache) when the online load fails.
 * When the file is not cached either, the error of the offline loader is the one reported.
 */
public class FileLoaderImpl extends FilesLoader {

    private static final String LOG_TAG = FileLoaderImpl.class.getSimpleName();

    private final FilesLoader onlineFilesLoader;
    private final FilesLoader offlineFilesLoader;

    public FileLoaderImpl(FilesLoader onlineFilesLoader, FilesLoader offlineFilesLoader) {
        this.onlineFilesLoader = onlineFilesLoader;
        this.offlineFilesLoader = offlineFilesLoader;
    }

    @Override
    public String loadFile(String url) throws IOException {
        try {
            return onlineFilesLoader.loadFile(url);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "Online load failed, trying cache: " + url + " (" + e + ")");
            return offlineFilesLoader.loadFile(url);
        }
    }

    @Override
    public Single<String> loadFileSingle(String url) {
        return onlineFilesLoader.loadFileSingle(url)
                .onErrorResumeNext(throwable -> {
                    Logger.d(LOG_TAG, "Online load failed, trying cache: " + url + " (" + throwable + ")");
                    return offlineFilesLoader.loadFileSingle(url);
                });
    }
}
