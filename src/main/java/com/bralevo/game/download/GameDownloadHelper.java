/*
 * Tracks game downloads, pauses, cancels, deletions and installs, and turns download-service
 * callbacks into game state changes published on shared RxJava subjects. The active and queued
 * deques are only read or changed inside runnables posted to one background HandlerThread, so
 * their updates run one at a time in post order. The listener maps each DownloadItem back to a
 * game id and updates that game's download info. When a download ends or fails, its id leaves the
 * active deque and the head of the queued deque is started. A finished zip-supporting game goes
 * through the package manager before it becomes Installed, and update requests reuse the same
 * queue and start paths.
 */
package com.bralevo.game.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonParseException;
import com.bralevo.game.GameLayer;
import com.bralevo.game.GameWrapper;
import com.bralevo.game.GameWrapperFactory;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.dynamicload.AssetsModel;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.AppPreferences;
import com.bralevo.unified.utils.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The helper class to use for downloading games or getting any information about them.
 */
public class GameDownloadHelper implements GameUpdateHelper.Delegate {

    /**
     * 100 * 1024 is computed as an int, and the final 1024L makes the product a long: 104,857,600
     * bytes, or 100 MiB.
     */
    public static final long FREE_SPACE_LIMIT = 100 * 1024 * 1024L;

    private final DownloadManager downloadManager;
    private final GamePackageManager gamePackageManager;
    /**
     * These three subjects come from the caller and may be shared with other code. This class only
     * pushes events into them.
     */
    private final PublishSubject<GameLayer.StateChangedEvent> gamesStateSubject;
    private final PublishSubject<Throwable> gamesErrorSubject;
    private final PublishSubject<LobbyGameInfo> gameDownloadedSubject;
    private final GamesRepository gamesRepository;
    /**
     * This subject is owned here and fed by the listener's onProgress. Subscribers reach it
     * through getGameDownloadProgressObservable.
     */
    private final PublishSubject<GameLayer.ProgressEvent> gamesProgressSubject = PublishSubject.create();
    private final OkHttpClient okHttpClient;
    private final Context context;

    /**
     * Parallel download count limit. Old downloads will be paused if new count exceeds limit.
     */
    private static final int MAX_GAME_DOWNLOAD_PARALLEL_COUNT = 5;

    /**
     * Games queued for download
     */
    private final Deque<String /*gameId game*/> queuedDownloadDeque;
    /**
     * Games in active download state OR with started download (maybe state != Downloading)
     * Used for paused/resume components of the deque
     */
    private final Deque<String /*gameId game*/> activeDownloadDeque;
    /**
     * Worker thread used for download related synchronizations
     */
    private final WorkerThread workerThread;

    /**
     * Each callback finds the game id for its DownloadItem first. The progress and state callbacks
     * do nothing for games that have no GameDownloadInfo.
     */
    private final DownloadService.DownloadServiceListener downloadServiceListener = new DownloadService.DownloadServiceListener() {

        // The provider is fetched once, when the listener instance is created, and reused for
        // every callback.
        private final GameDownloadInfoProvider downloadInfoProvider = GameDownloadInfoProvider.get();

        @Override
        public void onProgress(DownloadItem downloadItem, long downloaded, long file) {
            String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);

            GameDownloadInfo gameDownloadInfo = downloadInfoProvider.getGameDownloadInfo(gameId);
            if (gameDownloadInfo != null) {
                GameInfo gameInfo = gamesRepository.getGame(gameId);
                // Progress for a game the repository no longer returns is dropped, so no event is
                // emitted and no percentage is stored.
                if (gameInfo == null) {
                    return;
                }

                final GameLayer.ProgressEvent progressEvent;
                if (gameDownloadInfo.getState() == GameState.CheckingUpdate) {
                    // While checking for an update the progress is reported as zero
                    progressEvent = new GameLayer.ProgressEvent(gameId, 0, file);
                } else {
                    // Usual downloading progress report
                    progressEvent = new GameLayer.ProgressEvent(gameId, downloaded, file);
                }

                gamesProgressSubject.onNext(progressEvent);
                // The percentage computed inside ProgressEvent is stored back, so the stored value
                // matches the value just emitted.
                gameDownloadInfo.setProgress(progressEvent.percentageProgress);
            }
        }

        @Override
        public void stateChanged(DownloadItem downloadItem) {
            String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);

            GameDownloadInfo gameDownloadInfo = downloadInfoProvider.getGameDownloadInfo(gameId);
            if (gameDownloadInfo != null) {
                GameState gameState = gameDownloadInfo.getState();
                DownloadItem.State downloadState = downloadItem.getState();

                // A failed download is treated as downloaded when no required file is missing.
                if (downloadState == DownloadItem.State.Failed) {

                    // A failed item that still holds every required file continues as Downloaded.
                    // Otherwise its partial data is cleaned up before the failure is reported
                    // below.
                    if (isAllRequiredFilesDownloaded(downloadItem)) {
                        downloadState = DownloadItem.State.Downloaded;
                    } else {
                        downloadManager.cleanUp(downloadItem);
                    }
                }

                if (downloadState == DownloadItem.State.Failed) {
                    // onFailed updates the deques with Failed and always emits the exception on
                    // the error subject.
                    onFailed(downloadItem, downloadItem.getException());
                } else {
                    // The mapping receives the state held before this event, so the same download
                    // state can map differently for games in update states.
                    GameState newState = GameState.mapFromDownloadState(gameState, downloadState);

                    // This must run before the install branch so the slot is freed and the next
                    // queued game can start while this one installs.
                    updateDownloadDeques(newState, gameId);

                    // This is evaluated on the state before mapping. An update keeps its current
                    // game state here, and its install is not started by this listener.
                    boolean gameIsUpdate = GameState.isUpdate(gameState);

                    if (downloadState == DownloadItem.State.Downloaded) {
                        cleanUpDownloadInfo(downloadItem.getId());

                        if (!gameIsUpdate) {
                            // An update is only downloaded here, not installed
                            if (gameDownloadInfo.zipSupport()) {
                                // Installing is set now, and installModule later sets Installed or
                                // Non when the package install finishes.
                                newState = GameState.Installing;
                                installModule(gameDownloadInfo, downloadItem);
                            } else {
                                newState = GameState.Installed;
                                gameDownloadedSubject.onNext(gamesRepository.getLobbyGame(gameId));
                            }
                        }
                    }

                    if (!gameIsUpdate) {
                        // The state of a game being updated is not changed here
                        gameDownloadInfo.setState(newState);
                        gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
                    }
                }
            }
        }

        @Override
        public void onFailed(DownloadItem downloadItem, Exception e) {
            String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);

            GameDownloadInfo gameDownloadInfo = downloadInfoProvider.getGameDownloadInfo(gameId);
            // The deques are updated even when no download info exists, so a failure always frees
            // the game's active slot.
            updateDownloadDeques(GameState.Failed, gameId);

            // A game in an update state keeps its state on failure, and any other game returns to
            // Non.
            if (gameDownloadInfo != null && !GameState.isUpdate(gameDownloadInfo.getState())) {
                gameDownloadInfo.setState(GameState.Non);
                gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
            }

            gamesErrorSubject.onNext(e);
        }
    };

    public GameDownloadHelper(
            Context context, GamesRepository gamesRepository,
            DownloadManager downloadManager, GamePackageManager gamePackageManager,
            PublishSubject<GameLayer.StateChangedEvent> gamesStateSubject,
            PublishSubject<Throwable> gamesErrorSubject,
            PublishSubject<LobbyGameInfo> gameDownloadedSubject,
            OkHttpClient okHttpClient) {
        this.context = context;
        this.okHttpClient = okHttpClient;
        this.gamesRepository = gamesRepository;

        this.gamesStateSubject = gamesStateSubject;
        this.gamesErrorSubject = gamesErrorSubject;
        this.downloadManager = downloadManager;
        this.gamePackageManager = gamePackageManager;
        this.gameDownloadedSubject = gameDownloadedSubject;
        // The worker thread is created but not started here. postToWorkerThread starts it on first
        // use.
        this.workerThread = new WorkerThread();
        this.queuedDownloadDeque = new LinkedList<>();
        this.activeDownloadDeque = new ArrayDeque<>(5); // 5 = MAX_GAME_DOWNLOAD_PARALLEL_COUNT

        // Download callbacks can arrive from this point on, so the subjects and deques must
        // already be assigned above.
        downloadManager.addListener(downloadServiceListener);
    }

    /**
     * For a game with no repository entry, or an engine type other than 2, only a Downloaded item
     * counts as complete. For engine type 2, a non-downloaded item is complete when none of its
     * failed file names appear in the assets model. For example, failed files a.png and b.ogg with
     * b.ogg listed give false, and with neither listed give true.
     */
    private boolean isAllRequiredFilesDownloaded(DownloadItem downloadItem) {
        boolean result;

        String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);
        DownloadItem.State downloadState = downloadItem.getState();

        GameInfo game = gamesRepository.getGame(gameId);

        if (game == null || game.getEngineType() != 2) {
            result = downloadState == DownloadItem.State.Downloaded;
        } else {
            if (downloadState == DownloadItem.State.Downloaded) {
                result = true;
            } else {
                result = true;

                // Only failed files listed in the assets model are required
                List<File> failedfiles = downloadItem.getFailedFiles();
                AssetsModel assetsModel;
                try {
                    // An assets model that cannot be found or parsed makes the item count as
                    // incomplete.
                    assetsModel = NCGamePlatform.get().loadAssetsModel(gameId);
                } catch (FileNotFoundException | JsonParseException e) {
                    result = false;
                    return result;
                }
                for (File file : failedfiles) {
                    String fileName = file.getName();
                    // When the model loads as null, every failed file is treated as optional and
                    // the result stays true.
                    if (assetsModel != null && assetsModel.hasFile(fileName)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs resetState on every game in the repository, so states left from an earlier session are
     * brought back to a resting state.
     */
    public void onStart() {
        for (GameInfo game : gamesRepository.getGames()) {
            GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(game);
            GameDownloadInfo gameDownloadInfo = gameWrapper.createDownloadInfo(game);
            resetState(gameDownloadInfo);
        }
    }

    public void startDownload(final GameInfo gameInfo) {
        // The size is fetched and saved to preferences separately from the download itself. A
        // failed size lookup only prints its stack trace.
        getGameSize(gameInfo).subscribe(gameSize -> AppPreferences
                        .instance(context)
                        .putGameSize(gameInfo.getId(), gameSize),
                ThrowableExtension::printStackTrace);

        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                // A game that is already active is ignored, so repeated calls do not re-send its
                // items to the download manager.
                if (!activeDownloadDeque.contains(gameInfo.getId())) {
                    // The pause below is posted, not run here, so the oldest active game is taken
                    // out of activeDownloadDeque at once, before the new id is offered at the
                    // front. The deque never holds more than five ids.
                    if (activeDownloadDeque.size() == MAX_GAME_DOWNLOAD_PARALLEL_COUNT) {
                        // New ids go to the head, so the tail holds the oldest active game. For
                        // example, with active [E,D,C,B,A] and a start of F, A is paused and
                        // queued at the head, leaving [F,E,D,C,B].
                        GameInfo gameInfo = gamesRepository.getGame(activeDownloadDeque.pollLast());
                        pauseDownload(gameInfo, true);
                    }
                    // Removing the id from the queue stops startQueuedDownload from starting this
                    // game a second time later.
                    queuedDownloadDeque.remove(gameInfo.getId());
                    activeDownloadDeque.offerFirst(gameInfo.getId());

                    // Items are rebuilt from the provider on each call, and every item for the
                    // game is handed to the download manager.
                    List<DownloadItem> downloadItemList = createDownloadItems(gameInfo);

                    for (DownloadItem downloadItem : downloadItemList) {
                        downloadManager.download(downloadItem);
                    }
                }
            }
        });
    }

    public void queueDownload(final GameInfo gameInfo) {
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                final String gameId = gameInfo.getId();
                // Ids that are already active or already queued are skipped, which keeps both
                // deques free of duplicates.
                if (!activeDownloadDeque.contains(gameId) && !queuedDownloadDeque.contains(gameId)) {
                    if (activeDownloadDeque.size() < MAX_GAME_DOWNLOAD_PARALLEL_COUNT) {
                        List<DownloadItem> downloadItemList = createDownloadItems(gameInfo);
                        // An empty item list adds nothing to the active deque, so such a game
                        // never takes a slot.
                        if (!downloadItemList.isEmpty()) {
                            activeDownloadDeque.offerLast(gameId);
                        }
                        for (DownloadItem downloadItem : downloadItemList) {
                            downloadManager.download(downloadItem);
                        }
                    } else {
                        // When all five slots are taken, the game waits at the tail and is started
                        // later by startQueuedDownload.
                        queuedDownloadDeque.offerLast(gameId);
                    }
                }
            }
        });
    }

    /**
     * Passing true means the game was paused to make room: it goes to the head of the queue and
     * nothing new starts. Passing false frees the slot and starts the head of the queue.
     */
    public void pauseDownload(final GameInfo gameInfo, final boolean shouldBeAddedToQueue) {
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                activeDownloadDeque.remove(gameInfo.getId());
                if (shouldBeAddedToQueue) {
                    queuedDownloadDeque.offerFirst(gameInfo.getId());
                }
                List<DownloadItem> downloadItemList = createDownloadItems(gameInfo);

                for (DownloadItem downloadItem : downloadItemList) {
                    downloadManager.pauseDownload(downloadItem);
                }

                if (!shouldBeAddedToQueue) {
                    startQueuedDownload();
                }
            }
        });
    }

    /**
     * The state is set to Non on the caller's thread right away. Only the queue removal and the
     * cancel calls are posted, and the active deque is not touched here.
     */
    public void cancelDownload(final GameInfo gameInfo) {
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
        GameDownloadInfo gameDownloadInfo = gameWrapper.createDownloadInfo(gameInfo);
        gameDownloadInfo.setState(GameState.Non);

        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                queuedDownloadDeque.remove(gameInfo.getId());
                List<DownloadItem> downloadItemList = createDownloadItems(gameInfo);

                for (DownloadItem downloadItem : downloadItemList) {
                    downloadManager.cancelDownload(downloadItem);
                }
            }
        });
    }

    /**
     * Deleting is published before any file work. The directory removal and uninstall then run
     * asynchronously.
     */
    public void deleteGame(final GameInfo game, final GameUpdateHelper.CompletableAction action) {
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(game);
        File dir = gameWrapper.getDownloadedGameDirectory(game);
        final GameDownloadInfo gameDownloadInfo = gameWrapper.createDownloadInfo(game);

        gameDownloadInfo.setState(GameState.Deleting);
        gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
        // When dir is null only the cleanup runs and action is called. Otherwise cleanup runs
        // and action completes on success and on error alike.
        if (dir != null) {

            // The directory is removed on the io scheduler, and only after that is the package
            // manager told the game was uninstalled.
            removeDirectoryCompletable(dir)
                    .andThen(gamePackageManager.onGameUninstalled(game.getId()))
                    .subscribe(new Action() {
                                   @Override
                                   public void run() {
                                       cleanUpAfterDeleting(game, gameDownloadInfo);
                                       if (action != null) {
                                           action.onCompleted();
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                                    cleanUpAfterDeleting(game, gameDownloadInfo);
                                    if (action != null) {
                                        action.onCompleted();
                                    }
                                }
                            });
        } else {
            cleanUpAfterDeleting(game, gameDownloadInfo);
            if (action != null) {
                action.onCompleted();
            }
        }
    }

    /**
     * queueGameUpdate, downloadGameUpdate and installGameUpdate pass update requests straight to
     * the same paths used for normal downloads and installs.
     */
    @Override
    public void queueGameUpdate(GameInfo gameInfo) {
        queueDownload(gameInfo);
    }

    @Override
    public void downloadGameUpdate(GameInfo gameInfo) {
        startDownload(gameInfo);
    }

    @Override
    public void installGameUpdate(GameDownloadInfo gameDownloadInfo, DownloadItem downloadItem) {
        installModule(gameDownloadInfo, downloadItem);
    }

    /**
     * Can be used for animation and counting of download progress percentage.
     * The progress events are throttled (first event per 16 ms) and delivered on the main thread.
     *
     * @param gameInfo of interest.
     * @return A sequence of progress events for single game
     */
    public Observable<GameLayer.ProgressEvent> getGameDownloadProgressObservable(final GameInfo gameInfo) {
        // The shared progress stream is filtered to one game. throttleFirst passes the first event
        // in each 16 ms window, so events at 0, 5, 12 and 20 ms let through only 0 and 20. Equal
        // consecutive events are then dropped, which relies on ProgressEvent's equals.
        return gamesProgressSubject
                .subscribeOn(Schedulers.computation())
                .filter(gameProgressEventFilter(gameInfo))
                .throttleFirst(16, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .toFlowable(BackpressureStrategy.LATEST)
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Predicate<GameLayer.ProgressEvent> gameProgressEventFilter(final GameInfo gameInfo) {
        return new Predicate<GameLayer.ProgressEvent>() {
            @Override
            public boolean test(GameLayer.ProgressEvent progressEvent) throws Exception {
                // Ids are compared without regard to case.
                return progressEvent.gameId.equalsIgnoreCase(gameInfo.getId());
            }
        };
    }

    /**
     * A cached total size above zero is returned at once. Otherwise each download file's size is
     * summed with the shared OkHttpClient on the io scheduler, cached in the info and delivered on
     * the main thread. A sum of zero is not treated as cached, so it is computed again on the next
     * call.
     */
    public Single<Long> getGameSize(GameInfo game) {
        final GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(game);
        final GameDownloadInfo gameDownloadInfo = gameWrapper.createDownloadInfo(game);

        long gameSize = gameDownloadInfo.getTotalSize();
        final Single<Long> singleWithResult;
        if (gameSize > 0)
            singleWithResult = Single.just(gameSize);
        else
            singleWithResult = Single
                    .defer(new Callable<Single<Long>>() {
                        @Override
                        public Single<Long> call() throws Exception {
                            long gameSize = 0;
                            for (Map.Entry<String, File> entry : gameDownloadInfo.getDownloadFiles().entrySet()) {
                                DownloadItem.DownloadFile downloadFile = new DownloadItem.DownloadFile(entry.getKey(), entry.getValue(), okHttpClient);
                                gameSize += downloadFile.getSize();
                            }
                            gameDownloadInfo.setTotalSize(gameSize);
                            return Single.just(gameSize);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        return singleWithResult;
    }

    /**
     * A new list is built from the current game wrapper on every call. Pause and cancel rely on
     * this to reach the same items that were downloaded.
     */
    private List<DownloadItem> createDownloadItems(GameInfo gameInfo) {
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
        return DownloadItemProvider.get().forGame(gameInfo, gameWrapper);
    }

    /**
     * Persisted in-progress states are brought back to resting ones. For example, Paused becomes
     * Non, Updating becomes CheckingUpdate, and Installed or CheckingUpdate stays as it is. The
     * same reset is applied recursively to each dependency.
     */
    private void resetState(GameDownloadInfo gameDownloadInfo) {
        GameState gameState = gameDownloadInfo.getState();

        switch (gameState) {
            case Paused:
                gameDownloadInfo.setState(GameState.Non);
                break;
            case WaitingForUpdate:
            case Updating:
            case InstallingUpdate:
                gameDownloadInfo.setState(GameState.CheckingUpdate);
                break;
            case CheckingUpdate:
            case Installed:
                break;
            default:
                gameDownloadInfo.setState(GameState.Non);
        }

        for (GameDownloadInfo dependency : gameDownloadInfo.getDependencies()) {
            resetState(dependency);
        }
    }

    /**
     * Download data kept by the provider for the game is dropped and the state returns to Non.
     * Both deletion outcomes end here.
     */
    private void cleanUpAfterDeleting(GameInfo gameInfo, GameDownloadInfo gameDownloadInfo) {
        DownloadItemProvider.get().cleanUp(gameInfo);

        gameDownloadInfo.setState(GameState.Non);
        gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
    }

    private void cleanUpDownloadInfo(String downloadItemId) {
        DownloadItemProvider.get().cleanUp(downloadItemId);
    }

    /**
     * This is posted again even when already on the worker thread, so it runs after any deque
     * changes queued before it.
     */
    private void startQueuedDownload() {
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                // peekLast does not remove the id; startDownload removes it from the queued deque
                // when it runs. Games paused to make room were put at the head, so they start
                // first; queued games follow in the order queueDownload added them at the
                // tail.
                GameInfo gameInfo = gamesRepository.getGame(queuedDownloadDeque.peekFirst());
                // If the repository has no game for the head id, nothing is started and the id
                // stays in the queue.
                if (gameInfo != null)
                    startDownload(gameInfo);
            }
        });
    }

    /**
     * Only Downloaded, Failed and Non free an active slot. Other states leave both deques as they
     * are.
     */
    private void updateDownloadDeques(GameState newState, final String gameId) {
        switch (newState) {
            case Downloaded:
            case Failed:
            case Non:
                postToWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        activeDownloadDeque.remove(gameId);
                        startQueuedDownload();
                    }
                });
                break;
        }
    }

    /**
     * Every file of the item is handed to the package manager. On success the version, the
     * Installed state and the install time are recorded and the game is announced as downloaded.
     * On failure the state goes to Non, the error is emitted and the game's files are deleted.
     */
    private void installModule(final GameDownloadInfo gameDownloadInfo, final DownloadItem downloadItem) {
        List<File> files = downloadItem.getFiles();
        final String gameId = DownloadItemProvider.gameIdForDownloadItem(downloadItem);

        gamePackageManager.installPackages(gameId, files)
                .subscribe(
                        new Action() {
                            @Override
                            public void run() {
                                gameDownloadInfo.setGameVersion(NCGamePlatform.get().getLobby().
                                        getGameVersionById(downloadItem.getId(), gameDownloadInfo.getEngine()));
                                gameDownloadInfo.setState(GameState.Installed);
                                gameDownloadInfo.setInstallationDate(System.currentTimeMillis());
                                gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
                                gameDownloadedSubject.onNext(gamesRepository.getLobbyGame(gameId));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                                gameDownloadInfo.setState(GameState.Non);
                                gamesStateSubject.onNext(GameLayer.StateChangedEvent.EVENT);
                                gamesErrorSubject.onNext(throwable);

                                GameInfo gameInfo = gamesRepository.getGame(gameId);
                                if (gameInfo != null) {
                                    // No completion action is needed here, because the state and
                                    // error have already been published.
                                    deleteGame(gameInfo, null);
                                }
                            }
                        });
    }

    /**
     * The removal runs on the io scheduler only when the Completable is subscribed.
     */
    private Completable removeDirectoryCompletable(final File file) {
        return Completable
                .fromAction(new Action() {
                    @Override
                    public void run() {
                        AndroidUtils.removeDirectory(file);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * synchronized keeps two callers from both starting the thread, since a HandlerThread may be
     * started only once. prepare must follow start because it needs the running thread's looper.
     */
    private synchronized void postToWorkerThread(Runnable task) {
        if (!workerThread.isAlive()) {
            workerThread.start();
            workerThread.prepare();
        }

        workerThread.post(task);
    }

    /**
     * The handler is created only by prepare, so post fails until the thread has started and its
     * looper exists.
     */
    private static class WorkerThread extends HandlerThread {
        private Handler handler;

        WorkerThread() {
            super("GameDownloadHelper.WorkerThread");
        }

        void prepare() {
            // getLooper blocks until the started thread has prepared its looper, so the handler is
            // always bound to that thread.
            handler = new Handler(getLooper());
        }

        void post(Runnable task) {
            if (handler == null) {
                throw new IllegalStateException("WorkerThread is not prepared");
            }

            handler.post(task);
        }
    }

}
