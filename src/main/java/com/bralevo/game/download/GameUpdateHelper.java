/*
 * Drives game update downloads. Games flagged CheckingUpdate are collected, ordered with recently
 * played games first, and queued by id, while the download service listener moves each game's
 * state as its update item progresses. A finished download either goes to the delegate for
 * installation or, when it must wait, is marked pending; a download that fails while its game is
 * CheckingUpdate is marked failed. processUpdateQueue then walks the head of the queue, starting
 * pending updates and dropping failed ones, until the head is neither. The queue and both marker
 * lists are touched only inside tasks run on one lazily started HandlerThread, so they need no
 * locks.
 */
package com.bralevo.game.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.bralevo.game.GameLayer;
import com.bralevo.game.GameWrapper;
import com.bralevo.game.GameWrapperFactory;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.middle.recentlyplayed.RecentlyPlayed;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Every change to the update queue and the pending and failed lists is posted through
 * postToWorkerThread, so these plain LinkedLists are read and written by a single thread in post
 * order.
 */
public final class GameUpdateHelper {

    public interface CompletableAction {
        void onCompleted();
    }

    /**
     * Callbacks through which the helper hands work elsewhere: installing a downloaded update
     * package and queueing a game's update download.
     */
    public interface Delegate {
        void installGameUpdate(GameDownloadInfo gameDownloadInfo, DownloadItem downloadItem);
        void downloadGameUpdate(GameInfo gameInfo);
        void queueGameUpdate(GameInfo gameInfo);
    }

    private final Context context;
    private final Repository repository;
    private final GamesRepository gamesRepository;
    /**
     * Receives a bare EVENT after each state change. It carries no payload, so subscribers must
     * re-read game states to see what changed.
     */
    private final Subject<GameLayer.StateChangedEvent> gamesStateSubject;
    private final Delegate delegate;
    private final GameDownloadInfoProvider downloadInfoProvider;
    private final GamePackageManager gamePackageManager;
    private final RecentlyPlayed recentlyPlayed;
    private final WorkerThread workerThread;
    /**
     * FIFO of game ids in update order. updateGame and startUpdateGames check contains before
     * adding, so an id appears at most once. The head is the game processUpdateQueue waits on.
     */
    private final LinkedList<String> updateQueueList;
    /**
     * Ids whose downloaded update came back as WaitingForUpdate. Each is consumed only when its id
     * reaches the head of updateQueueList.
     */
    private final List<String> pendingList;
    /**
     * Ids whose download failed while still CheckingUpdate. processUpdateQueue drops each one from
     * the queue once it reaches the head.
     */
    private final List<String> failedList;
    /**
     * Registered in the constructor. It only acts for download items whose game has download info
     * in an update state; all other items are ignored.
     */
    private final DownloadService.DownloadServiceListener downloadServiceListener = new DownloadService.DownloadServiceListener() {
        @Override
        public void onProgress(final DownloadItem downloadItem, final long downloadedSize, final long totalSize) {
        }

        @Override
        public void stateChanged(final DownloadItem downloadItem) {
            final String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);
            GameDownloadInfo downloadInfo = downloadInfoProvider.getGameDownloadInfo(gameId);
            if (downloadInfo == null)
                return;

            GameState gameState = downloadInfo.getState();

            if (!GameState.isUpdate(gameState))
                return;

            DownloadItem.State itemState = downloadItem.getState();
            // The new state is derived from the game's current state and the item's state. A
            // completed download overrides it below with the outcome of the wrapper's
            // post-download handling.
            gameState = GameState.mapFromDownloadState(downloadInfo.getState(), itemState);

            if (itemState == DownloadItem.State.Downloaded) {
                gameState = onGameUpdateDownloaded(gameId, downloadInfo, downloadItem);
                // The version is refreshed only after a completed download, so a game mid-update
                // keeps reporting its old version.
                downloadInfo.setGameVersion(NCGamePlatform.get().getLobby().getGameVersionById(downloadItem.getId(), downloadInfo.getEngine()));
            }

            downloadInfo.setState(gameState);
            // Emitted after setState so subscribers already see the new state.
            gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
        }

        @Override
        public void onFailed(final DownloadItem downloadItem, final Exception e) {
            final String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);
            Logger.d("UPDATE TAG", "[onFailed] DownloadService, download failed " + gameId + " " + e.getMessage());
            GameDownloadInfo downloadInfo = downloadInfoProvider.getGameDownloadInfo(gameId);

            if (downloadInfo == null) {
                return;
            }

            GameState state = downloadInfo.getState();
            // Only update downloads are handled here. A fresh check that fails is recorded as
            // failed so it leaves the queue. A failure in a later update state puts the game back
            // to CheckingUpdate, where getUpdatingGames will collect it again.
            if (GameState.isUpdate(state)) {
                if (state == GameState.CheckingUpdate) {
                    // The failed list is confined to the worker thread, so the add and the queue
                    // walk are posted rather than run on the callback's thread.
                    postToWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            failedList.add(gameId);
                            processUpdateQueue();
                        }
                    });
                } else {
                    downloadInfo.setState(GameState.CheckingUpdate);
                    gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
                }
            }
        }
    };

    public GameUpdateHelper(Context context,
                            Repository repository,
                            GamesRepository gamesRepository,
                            DownloadManager downloadManager,
                            GamePackageManager gamePackageManager,
                            RecentlyPlayed recentlyPlayed,
                            Subject<GameLayer.StateChangedEvent> gamesStateSubject,
                            Delegate delegate) {
        this.context = context;
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.gamePackageManager = gamePackageManager;
        this.recentlyPlayed = recentlyPlayed;
        this.gamesStateSubject = gamesStateSubject;
        this.delegate = delegate;
        // The listener looks up download info by game id in this shared provider, so wrappers and
        // this helper see the same GameDownloadInfo objects.
        downloadInfoProvider = GameDownloadInfoProvider.get();
        workerThread = new WorkerThread();
        updateQueueList = new LinkedList<>();
        pendingList = new LinkedList<>();
        failedList = new LinkedList<>();
        // Registered last, after the lists exist, because callbacks may arrive at once and they
        // use those lists.
        downloadManager.addListener(downloadServiceListener);
    }

    public void onStart() {
        // Clearing is posted, so tasks queued earlier still run first and see the old lists; only
        // tasks posted after this see them empty.
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                updateQueueList.clear();
                pendingList.clear();
                failedList.clear();
            }
        });
    }

    /**
     * Narrows the repository to the installed engine-type-2 game with the same id as inGameInfo,
     * then checks it for a "_<language>.zip" package. If no such game exists the list is empty and
     * the result is true, so a missing or uninstalled game counts as translated.
     */
    public Single<Boolean> hasTranslation(GameInfo inGameInfo, String language) {
        Logger.d("UPDATE TAG", "[hasTranslation], inGameInfo - " + inGameInfo);
        return Observable
                .fromIterable(gamesRepository.getGames())
                .filter(new Predicate<GameInfo>() {
                    @Override
                    public boolean test(GameInfo gameInfo) {
                        return gameInfo.getEngineType() == 2 &&
                                GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(gameInfo).getState() == GameState.Installed &&
                                gameInfo.getId() != null && gameInfo.getId().equals(inGameInfo.getId());
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<GameInfo>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(List<GameInfo> gameInfoList) {
                        return checkGameListForTranslation(gameInfoList, language);
                    }
                })
                .singleOrError();
    }

    /**
     * True only if every installed engine-type-2 game has a package ending in "_<language>.zip".
     * It is also true when there are no such games. The single value comes from the zip in
     * checkGameListForTranslation, which singleOrError requires.
     */
    public Single<Boolean> hasTranslation(String language) {
        return Observable
                .fromIterable(gamesRepository.getGames())
                .filter(new Predicate<GameInfo>() {
                    @Override
                    public boolean test(GameInfo gameInfo) {
                        return gameInfo.getEngineType() == 2 &&
                                GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(gameInfo).getState() == GameState.Installed;
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<GameInfo>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(List<GameInfo> gameInfoList) {
                        return checkGameListForTranslation(gameInfoList, language);
                    }
                })
                .singleOrError();
    }

    public void updateGames(int engine) {
        updateGames(engine, gamesRepository.getGames());
    }

    /**
     * Runs on the caller's thread and only flags games. Each matching game in an update state or
     * Installed is set to CheckingUpdate with one event per game. Nothing is queued here;
     * startUpdateGames later collects the flagged games.
     */
    public void updateGames(int engine, List<GameInfo> inGamesList) {
        for (GameInfo gameInfo : inGamesList) {
            if (gameInfo.getEngineType() == engine) {
                GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
                GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);

                switch (downloadInfo.getState()) {
                    case CheckingUpdate:
                    case Paused:
                    case WaitingForUpdate:
                    case Updating:
                    case InstallingUpdate:
                    case Installed:
                        downloadInfo.setState(GameState.CheckingUpdate);
                        gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void updateGame(final GameInfo gameInfo) {
        Logger.d("UPDATE TAG", "[updateGame] " + gameInfo);
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                final String gameId = gameInfo.getId();
                Logger.d("UPDATE TAG", "[updateGame] " + updateQueueList);

                // A game already queued is never added twice. At the head it is left alone;
                // elsewhere it moves to the tail. For example, queue [a, b, c] with b gives [a, c,
                // b], and the queue is then re-walked.
                if (updateQueueList.contains(gameId)) {
                    if (!updateQueueList.peek().equals(gameId)) {
                        updateQueueList.remove(gameId);
                        updateQueueList.offer(gameId);
                        processUpdateQueue();
                    }
                    return;
                }

                GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
                GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);
                // The state is set before the id is queued, so the listener treats item changes
                // for this game as update changes.
                downloadInfo.setState(GameState.CheckingUpdate);
                gameWrapper.prepareForDownloading(gameInfo, gamePackageManager.getInstalledPackageList(gameId));

                updateQueueList.add(gameId);

                // The delegate receives the repository's GameInfo for this id, not the object
                // passed in.
                GameInfo realGameInfo = gamesRepository.getGame(gameId);
                delegate.queueGameUpdate(realGameInfo);
            }
        });
    }

    public void startUpdateGames() {
        Logger.d("UPDATE TAG", "[startUpdateGames] ");
        // getUpdatingGames runs on the io scheduler. Only its result is handed to the worker
        // thread, which appends ids in the returned order and skips ones already queued.
        getUpdatingGames().subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(final List<String> updatingGameList) throws Exception {
                if (updatingGameList.isEmpty()) {
                    return;
                }
                postToWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("UPDATE TAG", "[startUpdateGames] " + updatingGameList);
                        for (String gameId : updatingGameList) {
                            if (updateQueueList.contains(gameId)) {
                                continue;
                            }
                            updateQueueList.add(gameId);

                            GameInfo gameInfo = gamesRepository.getGame(gameId);
                            delegate.queueGameUpdate(gameInfo);
                        }
                    }
                });
            }
        });
    }

    public void onConnectionLost() {
        // The lists are cleared on the worker thread, as at a start.
        onStart();
    }

    /**
     * Reads the recently played ids, then collects every repository game in CheckingUpdate,
     * preparing each wrapper for download as it goes. The ids are then sorted so recently played
     * games come first in their recently played order.
     */
    private Single<List<String>> getUpdatingGames() {
        return recentlyPlayed.getAllRecentlyPlayed().<List<GameInfo>>map(ArrayList<GameInfo>::new).toObservable()
                .flatMapIterable(new Function<List<GameInfo>, Iterable<GameInfo>>() {
                    @Override
                    public Iterable<GameInfo> apply(List<GameInfo> recentlyPlayedList) {
                        return recentlyPlayedList;
                    }
                })
                .map(new Function<GameInfo, String>() {
                    @Override
                    public String apply(GameInfo gameInfo) {
                        return gameInfo.getId();
                    }
                })
                .toList()
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(final List<String> recentlyPlayedIdList) {
                        List<String> updatingGameList = new ArrayList<>();
                        for (GameInfo gameInfo : gamesRepository.getGames()) {
                            GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
                            GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);
                            String gameId = gameInfo.getId();

                            if (downloadInfo.getState() == GameState.CheckingUpdate) {
                                updatingGameList.add(gameId);
                                List<String> installedPackages = gamePackageManager.getInstalledPackageList(gameId);
                                gameWrapper.prepareForDownloading(gameInfo, installedPackages);
                            }
                        }

                        if (!updatingGameList.isEmpty()) {
                            // Recently played games first, the rest keep their order at the end
                            Collections.sort(updatingGameList, new Comparator<String>() {
                                @Override
                                public int compare(final String gameId1, final String gameId2) {
                                    // An id not in the recently played list gets Integer.MAX_VALUE
                                    // so it sorts last. The subtraction cannot overflow, because
                                    // the other index is either non-negative or also MAX_VALUE.
                                    // For example, recently played [x, y] and updating [a, y, x]
                                    // give indexes MAX, 1, 0 and the order [x, y, a].
                                    int index1 = recentlyPlayedIdList.indexOf(gameId1);
                                    int index2 = recentlyPlayedIdList.indexOf(gameId2);
                                    if (index1 == -1) {
                                        index1 = Integer.MAX_VALUE;
                                    }
                                    if (index2 == -1) {
                                        index2 = Integer.MAX_VALUE;
                                    }
                                    return index1 - index2;
                                }
                            });
                        }
                        return updatingGameList;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asks the wrapper what a finished update download means for the installed packages, and
     * stores that state at once. Installed with zip support is handed to the delegate and reported
     * as InstallingUpdate, which the listener then stores over it. WaitingForUpdate marks the game
     * pending on the worker thread, and any other state is returned unchanged. A game missing from
     * the repository yields Downloaded.
     */
    private GameState onGameUpdateDownloaded(String gameId, GameDownloadInfo downloadInfo, DownloadItem downloadItem) {
        GameInfo gameInfo = gamesRepository.getGame(gameId);
        if (gameInfo == null) {
            return GameState.Downloaded;
        }
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
        GameState state = gameWrapper.onGameUpdateDownloaded(gameInfo, gamePackageManager.getInstalledPackageList(gameId));
        downloadInfo.setState(state);
        Logger.d("UPDATE TAG", "[onGameUpdateDownloaded] " + gameId + " " + state);
        switch (state) {
            case Installed:
                if (downloadInfo.zipSupport()) {
                    delegate.installGameUpdate(downloadInfo, downloadItem);
                    return GameState.InstallingUpdate;
                }
                return GameState.Installed;

            case WaitingForUpdate:
                postToWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingList.add(gameId);
                        processUpdateQueue();
                    }
                });
                break;
        }
        return state;
    }

    /**
     * Obsolete files are removed before the delegate queues the download, so the delegate is
     * called only after removal completes or fails.
     */
    private void startGameUpdate(final GameInfo gameInfo) {
        Logger.d("UPDATE TAG", "[startGameUpdate] " + gameInfo.getId());
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
        final String gameId = gameInfo.getId();
        List<String> installedPackages = gamePackageManager.getInstalledPackageList(gameId);
        // Called from processUpdateQueue after the id has already left the queue. The delegate is
        // re-queued here, with cleanup run first.
        gameWrapper.prepareForDownloading(gameInfo, installedPackages);
        GameDownloadInfo downloadInfo = GameDownloadInfoProvider.get().getGameDownloadInfo(gameId);
        removeUpdatingFiles(downloadInfo).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                delegate.queueGameUpdate(gameInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d("UPDATE TAG", "[startGameUpdate] removing files failed " + gameId + " " + throwable.getMessage());
                // Queueing still goes ahead when cleanup fails, so an uninstall error cannot stall
                // this game's update.
                delegate.queueGameUpdate(gameInfo);
            }
        });
    }

    /**
     * Combines the installed package names with the file names of the update's download files,
     * then uninstalls each obsolete package. flatMap runs the uninstalls concurrently on io, and
     * the Completable finishes once all complete or errors on the first failure.
     */
    private Completable removeUpdatingFiles(GameDownloadInfo downloadInfo) {
        final String gameId = downloadInfo.getId();

        Single<List<String>> installed = gamePackageManager.getInstalledPackages(gameId);
        Single<List<String>> updating = Observable.fromIterable(downloadInfo.getDownloadFiles().values())
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File file) {
                        return file.getName();
                    }
                })
                .toList();

        return Single
                .zip(installed, updating, new BiFunction<List<String>, List<String>, List<String>>() {
                    @Override
                    public List<String> apply(final List<String> installedList, final List<String> updatingList) {
                        return getObsoleteFileList(installedList, updatingList);
                    }
                })
                .flatMapObservable(new Function<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> apply(final List<String> packageList) {
                        return Observable.fromIterable(packageList);
                    }
                })
                .flatMap(new Function<String, Observable<File>>() {
                    @Override
                    public Observable<File> apply(final String packageName) {
                        return gamePackageManager.uninstallPackage(gameId, packageName).toObservable();
                    }
                })
                .subscribeOn(Schedulers.io())
                .ignoreElements();
    }

    /**
     * Marks two kinds of package as obsolete. First come installed packages that the update will
     * download again. Second come installed language packages for a valid ISO language other than
     * the current and default ones. For example, with current "de" and default "en",
     * "sounds_fr.zip" is obsolete, while "sounds_en.zip" and "level_1.zip" are kept, since "1" is
     * not an ISO language.
     */
    private List<String> getObsoleteFileList(List<String> installedList, List<String> updatingList) {
        List<String> result = new ArrayList<>();
        for (String file : updatingList) {
            if (installedList.contains(file)) {
                result.add(file);
            }
        }
        String language = Utils.getLanguage(context, repository);
        String defaultLanguage = repository.getRegulationConfig().getDefaultLanguage();
        List<String> availableLocales = Arrays.asList(Locale.getISOLanguages());

        Logger.d("UPDATE TAG", "[getObsoleteFileList] installedList:" + installedList);
        Logger.d("UPDATE TAG", "[getObsoleteFileList] updatingList:" + updatingList);

        // Language packages are named "<name>_<language>.<ext>"; drop those for languages no longer used
        for (String file : installedList) {
            int start = file.lastIndexOf('_');
            int end = file.lastIndexOf('.');

            if (start != -1 && end != -1) {
                start = start + 1;
                // The segment between the last underscore and the last dot must be non-empty and
                // in that order. For example, "a.b_c" has its dot before its underscore, which
                // gives a negative length, so it is skipped.
                if ((end - start) > 0) {
                    String assetLanguage = file.substring(start, end);

                    if (availableLocales.contains(assetLanguage)) {
                        if (!assetLanguage.equals(language) && !assetLanguage.equals(defaultLanguage)) {
                            result.add(file);
                        }
                    }
                }
            }
        }
        Logger.d("UPDATE TAG", "[getObsoleteFileList] installedUpdatingList:" + result);

        return result;
    }

    private Observable<Boolean> checkGameListForTranslation(List<GameInfo> gameInfoList, String language) {
        Logger.d("UPDATE TAG", "[checkGameListForTranslation]");
        Observable<Boolean> result;
        // With no games to check, the answer is true without touching the package manager.
        if (gameInfoList.isEmpty()) {
            result = Observable.just(true);
        } else {
            // Language "de" gives "_de.zip", matched against package names by suffix.
            final String languageEnding = "_" + language + ".zip";
            final List<Observable<Boolean>> gameObservableList = new LinkedList<>();
            for (GameInfo gameInfo : gameInfoList) {
                gameObservableList.add(checkGameForTranslation(gameInfo, languageEnding).toObservable());
            }
            // Each source emits once, so zip emits exactly one combined value. It is true unless
            // some game's check returned false; the loop stops at the first false.
            result = Observable.zip(gameObservableList, new Function<Object[], Boolean>() {
                @Override
                public Boolean apply(final Object[] objects) {
                    boolean result = true;
                    for (Object object : objects) {
                        if (object instanceof Boolean) {
                            result = ((Boolean) object).booleanValue();
                            if (!result)
                                break;
                        }
                    }
                    return result;
                }
            }).subscribeOn(Schedulers.io());
        }
        return result;
    }

    /**
     * True as soon as any installed package name of the game ends with the given suffix, otherwise
     * false.
     */
    private Single<Boolean> checkGameForTranslation(final GameInfo gameInfo, final String languageEnding) {
        return gamePackageManager
                .getInstalledPackages(gameInfo.getId())
                .map(new Function<List<String>, Boolean>() {
                    @Override
                    public Boolean apply(final List<String> packageList) {
                        Logger.d("UPDATE TAG", "[checkGameForTranslation] Installed packages for" + gameInfo.getId() + ": " + packageList);
                        for (String gamePackage : packageList) {
                            if (gamePackage.endsWith(languageEnding)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Drains the head of the queue on the worker thread. A pending head is removed and its update
     * started; a failed head is simply dropped. The walk stops at the first head that is neither,
     * which is still downloading or checking. For example, queue [a, b, c] with a failed and b
     * pending starts b and leaves [c].
     */
    private void processUpdateQueue() {
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                boolean shouldCheckNext = true;
                while (shouldCheckNext) {
                    // An empty queue makes peek return null, which neither list holds unless a
                    // null id was added, so the loop ends.
                    final String nextGameId = updateQueueList.peek();
                    boolean pending = pendingList.contains(nextGameId);
                    boolean failed = failedList.contains(nextGameId);
                    Logger.d("UPDATE TAG", "[processUpdateQueue] " + nextGameId + " pendingListContains - " + pending +
                            " failedListContains - " + failed);
                    Logger.d("UPDATE TAG", "updateQueueList" + updateQueueList);
                    if (pending) {
                        pendingList.remove(nextGameId);
                        updateQueueList.remove();
                        startGameUpdate(gamesRepository.getGame(nextGameId));
                    } else if (failed) {
                        failedList.remove(nextGameId);
                        updateQueueList.remove();
                    } else {
                        shouldCheckNext = false;
                    }
                }
            }
        });
    }

    /**
     * Synchronized so concurrent callers cannot both start the thread. HandlerThread.getLooper in
     * prepare blocks until the looper exists, so the handler is ready before the first post. Tasks
     * then run one at a time in post order.
     */
    private synchronized void postToWorkerThread(Runnable task) {
        if (!workerThread.isAlive()) {
            workerThread.start();
            workerThread.prepare();
        }
        workerThread.post(task);
    }

    /**
     * The Handler is created in prepare rather than in the constructor, because the looper exists
     * only once the thread has started.
     */
    private static class WorkerThread extends HandlerThread {
        private Handler handler;

        WorkerThread() {
            super("GameUpdateHelper.WorkerThread");
        }

        void prepare() {
            handler = new Handler(getLooper());
        }

        /**
         * Posting before prepare has run throws IllegalStateException instead of dropping the
         * task.
         */
        void post(Runnable task) {
            if (handler == null) {
                throw new IllegalStateException("WorkerThread is not prepared");
            }
            handler.post(task);
        }
    }
}
