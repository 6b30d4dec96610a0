/*
 * Base for loaders that return file text by URL in a blocking and a Single form. It keeps a list
 * of interceptors that subclasses notify through notifyFileLoaded.
 */
package com.bralevo.middle.configmanager;

import io.reactivex.Single;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Common class for file loading.
 */
@SuppressWarnings("WeakerAccess")
public abstract class FilesLoader {

    private final List<FilesLoaderInterceptor> interceptorList = new LinkedList<>();

    public void addInterceptor(FilesLoaderInterceptor interceptor) {
        interceptorList.add(interceptor);
    }

    public void removeInterceptor(FilesLoaderInterceptor interceptor) {
        interceptorList.remove(interceptor);
    }

    /**
     * Calls interceptors synchronously on the caller's thread, in the order they were added.
     */
    protected void notifyFileLoaded(String url, Date date, String content) {
        for (FilesLoaderInterceptor interceptor : interceptorList) {
            interceptor.onFileLoaded(url, date, content);
        }
    }

    public abstract String loadFile(String url) throws IOException;

    public abstract Single<String> loadFileSingle(String url);



}
