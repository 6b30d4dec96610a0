/*
 * Serves config file text from a FileCache through the FilesLoader contract. The blocking path
 * reports each cached entry that has content to the registered interceptors before returning it.
 * The Single path only reads and notifies no one.
 */
package com.bralevo.middle.configmanager;

import io.reactivex.Single;

import java.io.IOException;

@SuppressWarnings("unused")
public class CacheFilesLoaderImpl extends FilesLoader {

    private final FileCache fileCache;

    public CacheFilesLoaderImpl(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    @Override
    public String loadFile(String url) throws IOException {
        // Blocks the calling thread. Entries with null content are dropped, and if none remain,
        // lastOrError fails with NoSuchElementException.
        return fileCache.load(url)
                .doOnNext(data -> {
                    if (data.content != null) {
                        notifyFileLoaded(url, data.date, data.content);
                    }
                })
                .filter(data -> data.content != null)
                .map(data-> data.content)
                .lastOrError()
                .blockingGet();
    }


    @Override
    public Single<String> loadFileSingle(String url) {
        return fileCache.load(url)
                .filter(data -> data.content != null)
                .map(data-> data.content)
                .firstOrError();
    }

}
