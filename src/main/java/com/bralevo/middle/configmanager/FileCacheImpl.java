/*
 * Keeps file text on disk under the app cache folder, one current file per URL, named by save date
 * and an id built from the URL's host and path. A map from id to the newest date and file is built
 * lazily from the folder on first use, then kept in step by save and clear. Every access to that
 * map and every file read or write happens under one lock object. Reads and writes are exposed as
 * Rx types, and save and clear do nothing until subscribed.
 */
package com.bralevo.middle.configmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileCacheImpl implements FileCache {

    /**
     * Guards cacheFileMap and all file I/O, and is also taken for the lazy initialization check.
     */
    private final Object syncObject = new Object();
    private File cacheFolder;
    /**
     * Null until checkInitialization runs. Afterwards it maps each cache id to the newest date and
     * file known for it.
     */
    private Map<String, Pair<Date, File>> cacheFileMap;

    public FileCacheImpl(Context context, String cacheName) {
        // Uses the application context's cache dir. A non-null cacheName puts the files in a
        // subfolder of it.
        File cacheFolder = context.getApplicationContext().getCacheDir();
        if (cacheName != null) {
            cacheFolder = new File(cacheFolder, cacheName);
        }
        this.cacheFolder = cacheFolder;
        this.cacheFileMap = null;
    }

    @Override
    public Date contains(String fileUrl) {
        checkInitialization();
        Date result = null;
        // A null URL returns null. Otherwise the date of the cached copy is returned, or null when
        // the id is not in the map.
        if (fileUrl != null) {
            String fileId = getCacheFileId(fileUrl);
            synchronized (syncObject) {
                if (cacheFileMap.containsKey(fileId)) {
                    result = cacheFileMap.get(fileId).first;
                }
            }
        }
        return result;
    }

    @Override
    public Observable<Data> load(String fileUrl) {
        checkInitialization();
        // Presence is checked now, at call time, while the file is read only on subscribe. An
        // absent id gives an Observable that fails at once with NoCachedFileException.
        String fileId = getCacheFileId(fileUrl);
        boolean isFileContained;
        synchronized (syncObject) {
            isFileContained = cacheFileMap.containsKey(fileId);
        }
        return isFileContained
                ? Observable.create(new ObservableOnSubscribe<Data>() {
            @Override
            public void subscribe(ObservableEmitter<Data> subscriber) {
                try {
                    Date date;
                    String content = null;
                    synchronized (syncObject) {
                        Pair<Date, File> pair = cacheFileMap.get(fileId);
                        date = pair.first;
                        File file = pair.second;
                        if (file != null) {
                            // The read runs inside the lock, so it cannot overlap a save or clear
                            // touching the same files.
                            BufferedSource source = Okio.buffer(Okio.source(file));
                            content = source.readUtf8();
                            source.close();
                        }
                    }
                    // Emits one Data and completes. An IOException while reading goes to onError
                    // instead.
                    subscriber.onNext(Data.create(date, content));
                    subscriber.onComplete();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        })
                : Observable.error(new NoCachedFileException("URL: " + fileUrl));
    }

    @Override
    public Completable save(String fileUrl, Date date, String fileContent) {
        // Deferred, so initialization and name building happen only on subscribe. Each
        // subscription writes the file again.
        return Completable.defer(() -> {
            checkInitialization();
            String fileId = getCacheFileId(fileUrl);
            // The date is part of the name, so saving again under a new date writes a new file.
            // The older file is deleted once the new one has been written.
            String fileName = getCacheFileName(fileUrl, date);
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (syncObject) {
                        File cacheConfigFile = new File(cacheFolder, fileName);
                        BufferedSink sink = Okio.buffer(Okio.sink(cacheConfigFile));
                        // On a failed write the partial file is closed and deleted and the error
                        // is rethrown, so the map keeps pointing at the previous complete file.
                        try {
                            sink.writeUtf8(fileContent);
                            sink.flush();
                            sink.close();
                        } catch (Exception e) {
                            try {
                                sink.close();
                            } catch (IOException ignored) {
                            }
                            cacheConfigFile.delete();
                            throw e;
                        }
                        // The map switches to the new file only after a successful write. The old
                        // file is deleted unless it is the same path, which happens when saving
                        // again with the same date.
                        Pair<Date, File> previous = cacheFileMap.put(fileId, Pair.create(date, cacheConfigFile));
                        if (previous != null && !cacheConfigFile.equals(previous.second)) {
                            previous.second.delete();
                        }
                    }
                }
            });
        });
    }

    @Override
    public Completable clear() {
        return Completable.defer(() -> {
            checkInitialization();
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (syncObject) {
                        // Deletes each mapped file and removes its entry. The folder itself stays.
                        Iterator<Map.Entry<String, Pair<Date, File>>> entryIterator = cacheFileMap.entrySet().iterator();
                        while (entryIterator.hasNext()) {
                            Map.Entry<String, Pair<Date, File>> entry = entryIterator.next();
                            entry.getValue().second.delete();
                            entryIterator.remove();
                        }
                    }
                }
            });
        });
    }

    /**
     * Double-checked lazy start. The unlocked check skips locking once the map exists, and the
     * locked check keeps two first callers from both scanning the folder.
     */
    private void checkInitialization() {
        if (cacheFileMap == null) {
            synchronized (syncObject) {
                if (cacheFileMap == null) {
                    initialize();
                }
            }
        }
    }

    /**
     * A missing folder is created and the map starts empty. Otherwise the folder is scanned to
     * rebuild the map.
     */
    private void initialize() {
        cacheFileMap = new HashMap<>();
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        } else {
            // Files that do not follow the name pattern are skipped. Text before the first '_' is the
            // epoch millis, and the rest is the id: "1500000000000_example_com_cfg_a.json" gives
            // id "example_com_cfg_a.json".
            for (File file: cacheFolder.listFiles()) {
                String fileName = file.getName();
                int dateEnd = fileName.indexOf('_');
                // Skips directories, names with no '_', and names with '_' at index 0, since none
                // of these has a date part.
                if (!file.isFile() || dateEnd <= 0) {
                    continue;
                }
                String fileId = fileName.substring(dateEnd + 1);
                Date date;
                try {
                    date = new Date(Long.parseLong(fileName.substring(0, dateEnd)));
                } catch (NumberFormatException e) {
                    // A non-numeric date part, as in "abc_x.json", means the file is ignored.
                    continue;
                }
                Pair<Date, File> previous = cacheFileMap.get(fileId);
                // When several files share an id, the newest date wins. With 1500_x.json and
                // 1600_x.json, the map keeps 1600_x.json and the older file stays on disk.
                if (previous == null || previous.first.before(date)) {
                    cacheFileMap.put(fileId, Pair.create(date, file));
                }
            }

        }
    }

    private String getCacheFileId(String fileUrl) {
        Uri uri = Uri.parse(fileUrl);
        return uri.getHost().replace('.', '_') + uri.getPath().replace('/', '_');
    }

    /**
     * Prefixes the epoch millis and '_', the form that initialize parses back.
     */
    private String getCacheFileName(String fileUrl, Date date) {
        return String.valueOf(date.getTime()) + "_" + getCacheFileId(fileUrl);
    }
}
