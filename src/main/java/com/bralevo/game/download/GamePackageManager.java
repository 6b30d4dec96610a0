/*
 * Records which zip packages of each game were unpacked and which files each one produced, so a
 * package can later be removed file by file. Package names are kept in preferences as a
 * comma-joined string keyed by game id. The paths reported while unpacking a package are kept one
 * per line in a text file, in a per-game subdirectory of a private directory. installPackages
 * unzips each existing zip into the folder that holds it, streams the reported paths into that
 * list file and merges the package names into preferences. uninstallPackage reverses this for one
 * package, and onGameUninstalled drops every record of a game.
 */
package com.bralevo.game.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralevo.unified.commons.ZipUtils;
import com.bralevo.unified.utils.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Stores the list of game packages installed from game archive.
 */

public final class GamePackageManager {

    private static final String LOG_TAG = "GamePackageManager";
    private static final String PREFERENCES_NAME = "game_packages";
    private static final String PACKAGE_FILE_LIST_DIRECTORY = "game_package_file_list";
    /**
     * Format for a package's list file name: package "maps.zip" gives "maps.zip_file_list".
     */
    private static final String PACKAGE_FILE_LIST_NAME = "%1$s_file_list";

    private static final String PACKAGE_SEPARATOR = ",";
    private static final String PACKAGE_FILE_SEPARATOR = "\n";
    private static final String ZIP_EXTENSION = ".zip";

    private final SharedPreferences preferences;
    private final File packageFileListDirectory;

    public GamePackageManager(final Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.packageFileListDirectory = context.getDir(PACKAGE_FILE_LIST_DIRECTORY, Context.MODE_PRIVATE);
    }

    public List<String> getInstalledPackageList(String gameId) {
        List<String> packages = Collections.emptyList();

        // A missing or empty entry yields an empty list. The list from Arrays.asList is
        // fixed-size, so callers that remove names must copy it first.
        final String listString = preferences.getString(gameId, null);
        if (!TextUtils.isEmpty(listString)) {
            packages = Arrays.asList(listString.split(PACKAGE_SEPARATOR));
        }
        Logger.d("UPDATE TAG", "[getInstalledPackageList] - " + gameId + ", " + packages);
        return packages;
    }

    public Single<List<String>> getInstalledPackages(final String gameId) {
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return getInstalledPackageList(gameId);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Completable installPackages(final String gameId, final List<File> packages) {
        final List<Observable<File>> ouzUnPackObsList = new ArrayList<>();
        final List<String> packageList = new ArrayList<>();
        for (final File filePackage : packages) {
            // Files that are missing or lack the .zip suffix are skipped and never recorded as
            // installed.
            if (filePackage.exists() && filePackage.getName().endsWith(ZIP_EXTENSION)) {
                packageList.add(filePackage.getName());
                // The observer is created, and its list file opened, before unpacking starts;
                // paths ZipUtils pushes into it end up as lines in this package's list file.
                final Observer<File> packageListUnpackObserver = createUnzipObserver(gameId, filePackage.getName());
                final Observable<File> unpackZipObservable = ZipUtils.unpackZipObservable(filePackage, filePackage.getParentFile(), packageListUnpackObserver)
                        .observeOn(Schedulers.io())
                        .doOnNext(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                file.delete();
                            }
                        });
                ouzUnPackObsList.add(unpackZipObservable);
            }
        }
        // Waits on all unpack observables together. With no zip in the input the source list is
        // empty, so zip completes without calling the function and preferences are untouched; an
        // error in any unpack fails the returned Completable before any names are saved.
        final Observable<String> unpackPackagesObservable = Observable.zip(ouzUnPackObsList, new Function<Object[], String>() {
            @SuppressLint("ApplySharedPref")
            @Override
            public String apply(Object[] files) throws Exception {
                if (!packageList.isEmpty()) {
                    final StringBuilder builder = new StringBuilder();
                    String preInstalledPackagesString = preferences.getString(gameId, null);
                    if (!TextUtils.isEmpty(preInstalledPackagesString)) {
                        final List<String> preInstalledPackagesList = Arrays.asList(preInstalledPackagesString.split(PACKAGE_SEPARATOR));
                        // Drops names already stored so they are not listed twice. For example,
                        // stored "a.zip" and new [a.zip, b.zip] leave [b.zip], and the saved
                        // string becomes "a.zip,b.zip"; calling the function again with the same
                        // state saves the same string.
                        packageList.removeAll(preInstalledPackagesList);
                        // keep the already installed packages even when nothing new is added
                        builder.append(preInstalledPackagesString);
                        // The separator is added only when new names follow, so stored "a.zip"
                        // with nothing new is rewritten as "a.zip" with no trailing comma.
                        if (!packageList.isEmpty()) {
                            builder.append(PACKAGE_SEPARATOR);
                        }
                    }
                    saveInstalledPackages(gameId, packageList, builder);
                }
                return "";
            }
        }).subscribeOn(Schedulers.computation());

        return Completable.fromObservable(unpackPackagesObservable);
    }

    /**
     * Steps run in order: the files named in the list file are deleted first, then the list file
     * and the preference entry are cleared. If reading the list fails, both records are left in
     * place.
     */
    public Completable uninstallPackage(final String gameId, final String packageName) {
        return Completable.fromObservable(getInstalledPackageFiles(gameId, packageName)
                .doOnNext(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        // A failed delete is only logged and does not stop the chain.
                        if (file.delete()) {
                            Logger.d(LOG_TAG, "File " + file.getAbsolutePath() + " has been successfully deleted");
                        } else {
                            Logger.d(LOG_TAG, "File " + file.getAbsolutePath() + " deletion has failed");
                        }
                    }
                }))
                .andThen(clearInstalledPackageFiles(gameId, packageName))
                .subscribeOn(Schedulers.io());
    }

    public Completable onGameUninstalled(final String gameId) {
        return Completable.fromAction(new Action() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                // Deletes only the direct children of the game's list directory, matching how
                // getPackageFileListFile lays list files out, then removes the directory itself.
                final File packageDataDirectory = new File(packageFileListDirectory, gameId);
                if (packageDataDirectory.exists()) {
                    for (final File file : packageDataDirectory.listFiles()) {
                        file.delete();
                    }
                }
                // Runs whether or not the directory existed; on a missing directory delete simply
                // returns false.
                packageDataDirectory.delete();
                // commit stores the removal synchronously inside the action, so it is done by the
                // time the Completable completes.
                preferences.edit().remove(gameId).commit();
            }
        }).subscribeOn(Schedulers.io());
    }

    @SuppressLint("ApplySharedPref")
    private void saveInstalledPackages(final String gameId, final List<String> packageList, StringBuilder builder) {
        // clearInstalledPackageFiles passes null to rebuild the string from scratch, while
        // installPackages passes a builder already holding the stored names.
        if (builder == null) {
            builder = new StringBuilder();
        }
        final Iterator<String> iterator = packageList.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(PACKAGE_SEPARATOR);
            }
        }
        final String inheritedPackages = builder.toString();
        // An empty list stores an empty string, which getInstalledPackageList reads back as no
        // packages. apply writes to disk asynchronously, but later reads in this process already
        // see the new value.
        preferences.edit().putString(gameId, inheritedPackages).apply();
    }

    private File getPackageFileListFile(final String gameId, final String packageName) {
        // Creates the game's subdirectory on demand, so every caller, including a plain read, may
        // create it.
        File packageDirectory = new File(packageFileListDirectory, gameId);
        if (!packageDirectory.exists()) {
            packageDirectory.mkdirs();
        }
        return new File(packageDirectory, String.format(PACKAGE_FILE_LIST_NAME, packageName));
    }

    private Observable<File> getInstalledPackageFiles(final String gameId, final String packageName) {
        return Flowable.create(new FlowableOnSubscribe<File>() {
            @Override
            public void subscribe(FlowableEmitter<File> emitter) {
                BufferedSource source = null;
                try {
                    final File fileListFile = getPackageFileListFile(gameId, packageName);
                    if (fileListFile.exists()) {
                        source = Okio.buffer(Okio.source(fileListFile));
                        String filePath;
                        // Each line is one absolute path written by UnzipSubscriber. A missing
                        // list file gives an empty stream that completes normally.
                        while ((filePath = source.readUtf8Line()) != null) {
                            emitter.onNext(new File(filePath));
                        }
                        source.close();
                    }
                    emitter.onComplete();
                } catch (FileNotFoundException e) {
                    emitter.onError(e);
                } catch (IOException e) {
                    emitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    private Completable clearInstalledPackageFiles(final String gameId, final String packageName) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                getPackageFileListFile(gameId, packageName).delete();
            }
        }).andThen(Completable.fromAction(new Action() {
            @Override
            public void run() {
                // Copied into an ArrayList because the list from getInstalledPackageList may be
                // fixed-size, and removing a present name from it would throw
                // UnsupportedOperationException.
                final List<String> installedPackages = new ArrayList<>(getInstalledPackageList(gameId));
                installedPackages.remove(packageName);
                saveInstalledPackages(gameId, installedPackages, null);
            }
        })).subscribeOn(Schedulers.io());
    }

    /**
     * Returns a PublishSubject as the observer handed to ZipUtils, and an UnzipSubscriber on the
     * io scheduler receives whatever is pushed into it. Subscribing here calls onSubscribe at
     * once, so the list file is opened, and any earlier content truncated, while installPackages
     * is still assembling its chain.
     */
    private Observer<File> createUnzipObserver(final String gameId, final String packageName) {
        final PublishSubject<File> subject = PublishSubject.create();
        subject.observeOn(Schedulers.io()).subscribe(new UnzipSubscriber(getPackageFileListFile(gameId, packageName)));
        return subject;
    }

    /**
     * Writes one absolute path plus a newline for each received file into the list file, and
     * closes the sink on completion or error. A failed open or write disposes the upstream and
     * closes the sink.
     */
    private final static class UnzipSubscriber implements Observer<File> {

        private final File file;
        private BufferedSink sink;
        private Disposable disposable;

        private UnzipSubscriber(File file) {
            this.file = file;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Kept so handleException can stop the upstream after a failed open or write.
            this.disposable = d;
            try {
                sink = Okio.buffer(Okio.sink(file));
            } catch (FileNotFoundException e) {
                handleException(e);
            }
        }

        @Override
        public void onNext(File file) {
            try {
                // Paths are stored absolute, so getInstalledPackageFiles can delete them without
                // knowing the unpack folder.
                sink.writeUtf8(file.getAbsolutePath()).writeUtf8(PACKAGE_FILE_SEPARATOR);
            } catch (IOException e) {
                handleException(e);
            }
        }

        @Override
        public void onComplete() {
            try {
                sink.close();
            } catch (IOException e) {
                // A failed close is only logged; nothing is reported back to the caller of
                // installPackages.
                Logger.e(LOG_TAG, "Cannot save file list of " + file.getName(), e);
            }
        }

        @Override
        public void onError(Throwable e) {
            try {
                sink.close();
            } catch (IOException e1) {
                Logger.e(LOG_TAG, "Cannot save file list of " + file.getName(), e1);
            }
        }

        private void handleException(Throwable e) {
            // Disposing first stops further onNext calls before the sink is closed.
            disposable.dispose();
            onError(e);
        }
    }
}
