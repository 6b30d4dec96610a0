/*
 * Collects the date and content a FilesLoader reports for each URL, then writes them into a
 * FileCache. onFileLoaded and reset change the in-memory map under its own lock. writeToCache
 * copies the map and returns a Completable that saves each usable entry.
 */
package com.bralevo.middle.configmanager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FilesLoaderCachingInterceptor implements FilesLoaderInterceptor {

    /**
     * Holds only the latest report per URL, so a second load of the same URL replaces the first.
     */
    private final Map<String, FileCache.Data> urlDataMap = new HashMap<>();

    @Override
    public void onFileLoaded(String url, Date date, String content) {
        synchronized (urlDataMap) {
            urlDataMap.put(url, FileCache.Data.create(date, content));
        }
    }

    public void reset() {
        synchronized (urlDataMap) {
            urlDataMap.clear();
        }
    }

    public Completable writeToCache(FileCache fileCache) {
        List<Map.Entry<String, FileCache.Data>> entryList;
        // The snapshot is taken when writeToCache is called, not on subscribe, so later loads or a
        // reset do not change what this Completable saves.
        synchronized (urlDataMap) {
            entryList = new LinkedList<>();
            for (Map.Entry<String, FileCache.Data> entry : urlDataMap.entrySet()) {
                entryList.add(new AbstractMap.SimpleImmutableEntry<>(entry));
            }
        }

        return Observable.fromIterable(entryList)
                .filter(new Predicate<Map.Entry<String, FileCache.Data>>() {
                    @Override
                    public boolean test(Map.Entry<String, FileCache.Data> entry) {
                        FileCache.Data data = entry.getValue();
                        // Entries without a date or content are skipped, since the cache file name
                        // is built from the date.
                        return data.date != null && data.content != null;
                    }
                })
                .flatMapCompletable(new Function<Map.Entry<String, FileCache.Data>, Completable>() {
                    @Override
                    public Completable apply(Map.Entry<String, FileCache.Data> urlContentEntry) {
                        String url = urlContentEntry.getKey();
                        FileCache.Data data = urlContentEntry.getValue();
                        // Each save runs on the io scheduler, so saves run concurrently. The
                        // Completable finishes when all saves finish and fails on the first error.
                        return fileCache
                                .save(url, data.date, data.content)
                                .subscribeOn(Schedulers.io());
                    }
                });
    }
}
