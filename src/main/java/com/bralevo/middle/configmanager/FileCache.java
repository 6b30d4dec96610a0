/*
 * Contract for a date-stamped cache of downloaded file text keyed by URL. Data pairs the stored
 * date with the content, and NoCachedFileException marks a URL with nothing stored.
 */
package com.bralevo.middle.configmanager;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Date;

public interface FileCache {

    class Data {
        public final Date date;
        public final String content;

        public static Data create(Date date, String content) {
            return new Data(date, content);
        }

        private Data(Date date, String content) {
            this.date = date;
            this.content = content;
        }
    }

    class NoCachedFileException extends Exception {
        public NoCachedFileException(String message) {
            super(message);
        }
    }

    /**
     * Gives the stored date for the URL, or null when nothing is cached.
     */
    Date contains(String fileUrl);

    Observable<Data> load(String fileUrl);

    Completable save(String fileUrl, Date date, String content);

    Completable clear();

}
