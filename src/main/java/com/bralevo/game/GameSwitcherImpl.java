/*
 * Keeps track of the game now running and holds two neighbour lists of other games, so a previous
 * or next game can be offered for quick switching. Starting a game looks up its lobby entry by id
 * and rebuilds the lists on a background thread. The rebuild combines the installed games with the
 * recently played list and drops any game that fails a switch condition, then puts the result into
 * the next list on the main thread. Switching to a neighbour moves the current game between the
 * lists like a cursor. Switching to any other game starts the rebuild again.
 */
package com.bralevo.game;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.recentlyplayed.RecentlyPlayed;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.functions.Func1;

@SuppressWarnings("WeakerAccess")
public class GameSwitcherImpl implements GameSwitcher {

    private final Repository repository;
    private final GamesRepository gamesRepository;
    private final GameLayer gameLayer;
    private final RecentlyPlayed recentlyPlayed;

    /**
     * The head of each list is the nearest neighbour. The rebuild fills only nextList, so
     * previousList gains entries only when the player switches forward.
     */
    private final List<LobbyGameInfo> previousList;
    private final List<LobbyGameInfo> nextList;
    private LobbyGameInfo currentGameInfo;
    /**
     * This stays live while a rebuild is pending. The getters use it to decide whether to wait for
     * a result or answer null at once.
     */
    private Disposable listsInitializationSubscription;
    /**
     * Each subject emits once for every rebuild that ends, whether it succeeds or fails. The
     * string payload is ignored.
     */
    private final PublishSubject<String> nextListInitializationSubject;
    private final PublishSubject<String> previousListInitializationSubject;

    public GameSwitcherImpl(Repository repository, GamesRepository gamesRepository, GameLayer gameLayer, RecentlyPlayed recentlyPlayed) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.gameLayer = gameLayer;
        this.recentlyPlayed = recentlyPlayed;
        this.previousList = new LinkedList<>();
        this.nextList = new LinkedList<>();
        this.currentGameInfo = null;
        this.nextListInitializationSubject = PublishSubject.create();
        this.previousListInitializationSubject = PublishSubject.create();
    }

    @Override
    public Single<LobbyGameInfo> getPrevious() {
        // The current game is null until onGameStart runs, or if the lobby lookup returned null
        // for that id.
        if (currentGameInfo == null) {
            return Single.just(null);
        } else if (!previousList.isEmpty()) {
            return Single.just(previousList.get(0));
        } else if (listsInitializationSubscription == null || listsInitializationSubscription.isDisposed()) {
            return Single.just(null);
        } else {
            // This waits for the next end signal of the pending rebuild, bridged into an RxJava 1
            // Single. It then reads the head of the list again.
            return RxBridge.create(previousListInitializationSubject.firstOrError())
                    .map(new Func1<String, LobbyGameInfo>() {
                        @Override
                        public LobbyGameInfo call(String aVoid) {
                            // The list can still be empty after the rebuild if filtering removed
                            // every game or the rebuild failed. In that case the caller gets null.
                            return previousList.isEmpty() ? null : previousList.get(0);
                        }
                    });
        }
    }

    @Override
    public Single<LobbyGameInfo> getNext() {
        if (currentGameInfo == null) {
            return Single.just(null);
        } else if (!nextList.isEmpty()) {
            return Single.just(nextList.get(0));
        } else if (listsInitializationSubscription == null || listsInitializationSubscription.isDisposed()) {
            return Single.just(null);
        } else {
            // This is the same wait as in getPrevious, but it reads the head of nextList.
            return RxBridge.create(nextListInitializationSubject.firstOrError())
                    .map(new Func1<String, LobbyGameInfo>() {
                        @Override
                        public LobbyGameInfo call(String aVoid) {
                            return nextList.isEmpty() ? null : nextList.get(0);
                        }
                    });
        }
    }

    @Override
    public void onGameStart(GameInfo gameInfo) {
        // Every start, even a restart of the same game, throws away both lists and rebuilds them.
        currentGameInfo = gamesRepository.getLobbyGame(gameInfo.getId());
        initializeLists();
    }

    @Override
    public void onGameSwitch(GameInfo gameInfo) {
        // Example: previous [A], current B, next [C]. Switching to A gives previous [], current A,
        // next [B, C].
        if (!previousList.isEmpty() && previousList.get(0).getId().equals(gameInfo.getId())) {
            nextList.add(0, currentGameInfo);
            currentGameInfo = previousList.remove(0);
        } else if (!nextList.isEmpty() && nextList.get(0).getId().equals(gameInfo.getId())) {
            previousList.add(0, currentGameInfo);
            currentGameInfo = nextList.remove(0);
        } else {
            // A target that is neither neighbour is treated as a fresh start.
            onGameStart(gameInfo);
        }
    }

    private void initializeLists() {
        previousList.clear();
        nextList.clear();
        // The old rebuild is disposed so its late result cannot append to the lists that were just
        // cleared.
        if (listsInitializationSubscription != null && !listsInitializationSubscription.isDisposed()) {
            listsInitializationSubscription.dispose();
        }
        if (currentGameInfo != null) {
            // Zip runs the installed-games query and the recently played source. The combiner runs
            // once, after both have emitted.
            listsInitializationSubscription = io.reactivex.Single.zip(
                    io.reactivex.Single.fromCallable(new Callable<List<LobbyGameInfo>>() {
                        @Override
                        public List<LobbyGameInfo> call() throws Exception {
                            return gamesRepository.getLobbyGames(new GamesRepository.Filter() {
                                @Override
                                public boolean call(LobbyGameInfo gameInfo) {
                                    // Only games whose state is Installed count as downloaded for
                                    // the contains check below.
                                    return gameLayer.getGameState(gameInfo) == GameState.Installed;
                                }
                            });
                        }
                    }),
                    recentlyPlayed.getAllRecentlyPlayed(),
                    new BiFunction<List<LobbyGameInfo>, List<LobbyGameInfo>, List<LobbyGameInfo>>() {
                        @Override
                        public List<LobbyGameInfo> apply(List<LobbyGameInfo> downloaded, List<LobbyGameInfo> recentlyPlayed) {
                            // Keep only recently played games that can be quick-switched to
                            for (Iterator<LobbyGameInfo> it = recentlyPlayed.iterator(); it.hasNext(); ) {
                                LobbyGameInfo gameInfo = it.next();
                                boolean isCurrent = gameInfo.equals(currentGameInfo);
                                boolean isDownloaded = downloaded.contains(gameInfo);
                                boolean quickSwitchSupported = gameLayer.isQuickSwitchSupported(gameInfo);
                                // When the user is not logged in, a game with fun mode disabled
                                // can't be opened, so it is dropped.
                                boolean gameModeNotSupported = !repository.getUserInfo().isLoggedIn() && gameInfo.isFunModeDisabled();
                                // This blocks the io worker until the translation check for the
                                // lobby language returns.
                                Boolean hasTranslations = gameLayer.hasTranslation(gameInfo, NCGamePlatform.get().getLobby().getLanguage(true)).blockingGet();
                                String version = repository.getGameVersionsConfig().getGameEngineVersion(gameInfo.getId(), gameInfo.getEngineType());
                                // If no engine version is configured for the game, it counts as a
                                // match. Otherwise the configured version must equal the version
                                // in the game's download info.
                                boolean versionMatches = version != null ? version.equals(GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(gameInfo).getGameVersion()) : true;
                                if (isCurrent
                                        || !isDownloaded
                                        || !quickSwitchSupported
                                        || gameModeNotSupported
                                        || !hasTranslations
                                        || !versionMatches)
                                    it.remove();
                            }
                            // The recently played list is filtered in place and returned, so its
                            // order becomes the order of the next list.
                            return recentlyPlayed;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<LobbyGameInfo>>() {
                        @Override
                        public void accept(List<LobbyGameInfo> lobbyGameInfos) {
                            // The lists were cleared when this rebuild began, so the survivors
                            // become the whole next list.
                            nextList.addAll(lobbyGameInfos);
                            // Both subjects fire so that any waiting getPrevious or getNext call
                            // resolves.
                            nextListInitializationSubject.onNext("");
                            previousListInitializationSubject.onNext("");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are logged and the lists stay empty, so pending waiters
                            // resolve to null.
                            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                            nextListInitializationSubject.onNext("");
                            previousListInitializationSubject.onNext("");
                        }
                    });
        }
    }

}
