/*
 * Coordinates the game side of the lobby: looking games up, downloading, updating and removing
 * them, favourites, bet details from configuration, and launching a game. The constructor builds
 * the helpers and hands them the three subjects, so download and update progress published by
 * those helpers reaches callers through the observables exposed here. init must run before any
 * launch, because it stores the lobby and sets up the game platforms; it also registers the
 * game-limits handler and repeats that registration on every connect and re-subscribe event.
 * Download requests pass through connection, Wi-Fi-only, game-limit and free-space checks.
 * Failures are published as exceptions on the error subject instead of being thrown. A launch
 * resolves and filters the game, may route to an update or to the game info screen, and otherwise
 * records recently played, sends analytics and starts the game through its wrapper.
 */
package com.bralevo.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralevo.casino.common.types.game.response.GameLimitsInfo;
import com.bralevo.casino.gateway.game.messages.GameLimitsResponse;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.game.download.GameDownloadHelper;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GamePackageManager;
import com.bralevo.game.download.GamePreDownloadManager;
import com.bralevo.game.download.GameState;
import com.bralevo.game.download.GameUpdateHelper;
import com.bralevo.game.multiplegames.MultipleGamesManagerImpl;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.NGMLauncher;
import com.bralevo.middle.GamesInterface;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.favorites.Favorites;
import com.bralevo.middle.favorites.FavoritesImpl;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.jackpot.JackpotManager;
import com.bralevo.middle.jackpot.JackpotManagerImpl;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.GameInfoParamsConfig;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.recentlyplayed.RecentlyPlayed;
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl;
import com.bralevo.middle.search.Search;
import com.bralevo.middle.search.SearchImpl;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.suggestedgames.SuggestedGames;
import com.bralevo.middle.suggestedgames.SuggestedGamesImpl;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager;
import com.bralevo.unified.commons.game.user.UserGameService;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.AppPreferences;
import com.bralevo.unified.multiple.MultipleGamesPlatform;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Acts as a facade: most public methods either delegate to one collaborator built in the
 * constructor or resolve a GameWrapper from the game info through GameWrapperFactory. Download
 * state is never cached here; it is read from the wrapper on every call.
 */
public class GameLayerImpl implements GameLayer {

    // Events and errors
    private final PublishSubject<StateChangedEvent> gamesStateSubject = PublishSubject.create();
    /**
     * Receives the no-internet, Wi-Fi-only, game-limit and not-enough-space errors published
     * below, and is also handed to GameDownloadHelper. As a PublishSubject it does not replay, so
     * a subscriber only sees errors emitted after it subscribes.
     */
    private final PublishSubject<Throwable> gameErrorsSubject = PublishSubject.create();
    /**
     * Only GameDownloadHelper emits on this subject; this class just exposes it through
     * getGameDownloadedObservable.
     */
    private final PublishSubject<LobbyGameInfo> gameDownloadedSubject = PublishSubject.create();

    /**
     * Handles GameLimitsResponse events once subscribe() has registered it, which happens after
     * the constructor has set gamesRepository. It stores the coin sizes as the bets per line for
     * the game group id.
     */
    private final IEventHandler<GameLimitsResponse> gameLimitsHandler = new IEventHandler<GameLimitsResponse>() {
        @Override
        public void onEvent(GameLimitsResponse response) {
            GameLimitsInfo info = response.getData();
            String gameId = info.getGameGroup();
            List<Long> coinSizes = info.getCoinSizes();
            // A null list saves nothing. An empty list saves an empty array.
            if (coinSizes != null) {
                long[] betsPerLine = new long[coinSizes.size()];
                for (int i = 0; i < betsPerLine.length; i++) {
                    // Each Long is unboxed into the primitive array. For example, coin sizes [1,
                    // 5, 10] become long[]{1, 5, 10}.
                    betsPerLine[i] = coinSizes.get(i);
                }
                // The save is fire-and-forget; no consumer or error callback is attached.
                gamesRepository.saveBetsPerLine(gameId, betsPerLine)
                        .subscribe();
            }
        }
    };

    private final Context context;
    private final Network network;
    private final UserService userService;
    private final Repository repository;
    private final GamesRepository gamesRepository;
    private final ReconnectionManager reconnectionManager;
    private final RecentlyPlayed recentlyPlayed;
    private final SuggestedGames suggestedGames;

    private final Analytics analytics;
    private final ContentFilter contentFilter;
    private final GameDownloadHelper gameDownloadHelper;
    private final GameUpdateHelper gameUpdateHelper;
    private final GamePreDownloadManager gamePreDownloadManager;

    private final Favorites favorites;
    private final GameManagement gameManagement;
    private final Search search;
    private final GameSwitcher gameSwitcher;
    private final JackpotManager jackpotManager;
    private final MultipleGamesManager multipleGamesManager;

    /**
     * Launch gate. Each real start sets it to false, and a main-looper post sets it back to true
     * after 3000 ms. Only launchGame reads or writes it.
     */
    private boolean allowedGameLauch = true;
    /**
     * Assigned only in init. launchGame uses it for the unavailable-game dialog and for opening
     * the game info screen, so it is null until init has run.
     */
    private Lobby lobby;

    /**
     * Construction order matters. GameDownloadHelper is built before GameUpdateHelper, which
     * receives it. The single RecentlyPlayedImpl is shared with the update helper, the game
     * switcher and the multiple-games manager. `this` is passed to GameManagementImpl and
     * GameSwitcherImpl before the constructor has finished.
     */
    public GameLayerImpl(final Context context,
                         final Network network,
                         final UserService userService,
                         final Repository repository,
                         final GamesRepository gameInfoRepository,
                         final ReconnectionManager reconnectionManager,
                         final MultiDomain multiDomain,
                         final Analytics analytics,
                         final OkHttpClient client,
                         final ContentFilter contentFilter,
                         final Settings settings,
                         final UserGameService userGameService
    ) {
        this.context = context;
        this.network = network;
        this.userService = userService;
        this.repository = repository;
        this.gamesRepository = gameInfoRepository;
        this.reconnectionManager = reconnectionManager;
        this.recentlyPlayed = new RecentlyPlayedImpl(gameInfoRepository);
        this.suggestedGames = new SuggestedGamesImpl(gameInfoRepository, repository);
        this.analytics = analytics;
        this.contentFilter = contentFilter;

        // The download info provider is initialised before the package manager and helpers are
        // created. init later calls reset on the same provider.
        GameDownloadInfoProvider.get().init(context);

        final GamePackageManager gamePackageManager = new GamePackageManager(context);
        final DownloadManager downloadManager = DownloadManager.Companion.get();

        // Passes the three subjects in, so download state, errors and completed downloads raised
        // inside the helper come out of this class's observables.
        this.gameDownloadHelper = new GameDownloadHelper(context,
                gameInfoRepository,
                downloadManager,
                gamePackageManager,
                gamesStateSubject,
                gameErrorsSubject,
                gameDownloadedSubject,
                client);

        this.gameUpdateHelper = new GameUpdateHelper(context,
                repository,
                gameInfoRepository,
                downloadManager,
                gamePackageManager,
                recentlyPlayed,
                gamesStateSubject,
                gameDownloadHelper);

        // Shares the same package manager instance as both helpers above.
        this.gamePreDownloadManager = new GamePreDownloadManager(context, gamePackageManager, gameInfoRepository);

        this.favorites = new FavoritesImpl(network, userService, gameInfoRepository, analytics);
        this.gameManagement = new GameManagementImpl(context, this, gameInfoRepository, settings);
        this.search = new SearchImpl(gameInfoRepository);

        this.gameSwitcher = new GameSwitcherImpl(repository, gameInfoRepository, this, recentlyPlayed);

        // Jackpot updates
        this.jackpotManager = new JackpotManagerImpl(network, userService, repository, gameInfoRepository, multiDomain, context, client);

        this.multipleGamesManager = new MultipleGamesManagerImpl(context, gameInfoRepository, recentlyPlayed, userGameService);
    }

    /**
     * Order: reset the download info provider, store the lobby, set up the platforms with it, then
     * register handlers and start the helpers.
     */
    @Override
    public void init(MiddleLayer middleLayer, Lobby lobby) {
        GameDownloadInfoProvider.get().reset();

        this.lobby = lobby;

        initPlatforms(middleLayer, lobby);

        subscribe();

        // Register the handlers again on connect and re-subscribe events
        network.getConnectEventObservable().subscribe(new Consumer<String>() {
            // Each connect event calls subscribe() again, which restarts the jackpot manager and
            // registers the game-limits handler again.
            @Override
            public void accept(String s) throws Exception {
                subscribe();
            }
        });

        network.getReSubscribeEventObservable().subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Re-subscribe events take the same path as connect events.
                subscribe();
            }
        });

        // The download helper is started before the update helper, mirroring the order in which
        // they were built.
        gameDownloadHelper.onStart();
        gameUpdateHelper.onStart();

        // Subscribing triggers the recently-played load; the emitted list is not used here.
        recentlyPlayed.getAllRecentlyPlayed().subscribe();

        reconnectionManager.observeConnection()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                        }
                    }
                });
    }

    @Override
    public void startGame(Activity activity, LaunchGameParams params) {
        // The timestamp is stored under the success event key before the launch. The launch itself
        // may end in the info screen or an update instead of a started game.
        analytics.saveEventStartTime("game_launch_success", System.currentTimeMillis());
        // The switch flag set here is read later in launchGame to choose gameSwitcher.onGameStart
        // over onGameSwitch.
        launchGame(activity, params.gameSwitch(false));
    }

    @Override
    public void switchGame(Activity activity, LaunchGameParams params) {
        launchGame(activity, params.gameSwitch(true));
        // The network re-subscribe is requested after launchGame returns, whether or not a game
        // actually started.
        network.reSubscribe();
    }

    @Override
    public List<LobbyGameInfo> getLobbyGames(Category category) {
        // The id is matched case-insensitively, so "Recently_Played" takes the recently-played
        // branch. That branch merges the recently-played list with suggested games; every other
        // category comes from the repository.
        return category.getId()
                .equalsIgnoreCase("recently_played") ? suggestedGames.getMergedGamesList(recentlyPlayed.getRecentlyPlayedList())
                                                     : gamesRepository.getLobbyGames(category);
    }

    @Override
    public Category getCategory(String id) {
        return gamesRepository.getCategory(id);
    }

    @Override
    public Single<Integer> getGameLines(GameInfo gameInfo) {
        // Deferred so the config is read on each subscription. The scan takes the first entry
        // whose gameCode equals the game id. It errors with NoSuchFieldException when no entry
        // matches or the matching entry has no lines.
        return Single.defer(new Callable<SingleSource<Integer>>() {
            @Override
            public SingleSource<Integer> call() throws Exception {
                Integer lines = null;
                final String gameId = gameInfo.getId();
                GameInfoParamsConfig config = repository.getGameInfoParamsConfig();
                for (GameInfoParamsConfig.Entry entry : config.entryList) {
                    if (gameId.equals(entry.gameCode)) {
                        lines = entry.lines;
                        break;
                    }
                }
                return lines != null ? Single.just(lines) : Single.<Integer>error(new NoSuchFieldException());
            }
        });
    }

    @Override
    public Single<long[]> getGameBetsPerLine(GameInfo gameInfo) {
        return Single.defer(new Callable<SingleSource<long[]>>() {
            @Override
            public SingleSource<long[]> call() {
                // Only a logged-in user with the game-details config disabled gets stored bets per
                // line. Any error from the repository falls back to the config values, and so does
                // a null array. Every other case uses the config values directly. Note that
                // getDemoBetsPerLine runs its config lookup when this Single is assembled, not
                // only when the fallback is needed.
                if (userService.getUserState().isLoggedIn && !repository.getFeatureConfig().isConfigGameDetailsEnabled()) {
                    return gamesRepository.getBetsPerLine(gameInfo.getId())
                            .onErrorResumeNext(getDemoBetsPerLine(gameInfo))
                            .flatMap(new Function<long[], SingleSource<? extends long[]>>() {
                                @Override
                                public SingleSource<? extends long[]> apply(final long[] betsPerLine) {
                                    return betsPerLine == null ? getDemoBetsPerLine(gameInfo) : Single.just(betsPerLine);
                                }
                            });
                } else {
                    return getDemoBetsPerLine(gameInfo);
                }
            }
        });
    }

    @Override
    public Single<String> getFormattedBetsPerLine(GameInfo gameInfo) {
        return Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() {
                // The formatted text always comes from the config entry, whatever the login state.
                return getFormattedDemoBetsPerLine(gameInfo);
            }
        });
    }

    @Override
    public Single<Long> getGameSize(GameInfo gameInfo) {
        return gameDownloadHelper.getGameSize(gameInfo);
    }

    @Override
    public Single<Long> getDownloadedGameSize(GameInfo gameInfo) {
        // Deferred so the preference is read at subscription time. It returns whatever size was
        // last stored by saveGameSize for this id.
        return Single.defer(() -> Single.just(AppPreferences.instance(context).getGameSize(gameInfo.getId())));
    }

    @Override
    public Single<Boolean> hasTranslation(String language) {
        return gameUpdateHelper.hasTranslation(language);
    }

    @Override
    public void updateGames(int engineType) {
        gameUpdateHelper.updateGames(engineType);
    }

    @Override
    public void updateGames(int engineType, List<GameInfo> list) {
        gameUpdateHelper.updateGames(engineType, list);
    }

    @Override
    public void updateGame(final GameInfo gameInfo, boolean bypassWiFiOnlyLimit) {
        // The size is stored before the checks, so it is saved even when a connection or Wi-Fi
        // error is published.
        saveGameSize(gameInfo);
        if (!AndroidUtils.hasConnection(context)) {
            publishNoInternetError(gameInfo);
        } else if (!bypassWiFiOnlyLimit && !gameManagement.checkWifiOnly()) {
            publishWifiError(gameInfo);
        } else {
            final GameState state = getGameState(gameInfo);
            // A game that is downloading, paused or waiting on an update check has its download
            // cancelled first, so the delete and re-download start from a stopped download.
            if (state == GameState.Downloading || state == GameState.Paused
                    || state == GameState.CheckingUpdate || state == GameState.WaitingForUpdate) {
                cancelDownload(gameInfo);
            }
            gameDownloadHelper.deleteGame(gameInfo, new GameUpdateHelper.CompletableAction() {
                @Override
                public void onCompleted() {
                    // This goes through downloadGame with the same bypass flag, so the game
                    // limit check runs again and the Wi-Fi-only check runs unless bypassed.
                    downloadGame(gameInfo, bypassWiFiOnlyLimit);
                }
            });
        }
    }

    @Override
    public void downloadGame(GameInfo gameInfo, boolean bypassWiFiOnlyLimit) {
        if (!AndroidUtils.hasConnection(context)) {
            publishNoInternetError(gameInfo);
        } else if (!bypassWiFiOnlyLimit && !gameManagement.checkWifiOnly()) {
            publishWifiError(gameInfo);
        } else if (getGameState(gameInfo) == GameState.Paused || gameManagement.checkGameLimit()) {
            // The size is fetched asynchronously, and a failure there is only printed; no error is
            // published. Example: a 262144000-byte game needs more than 262144000 + 104857600 =
            // 367001600 bytes free. Exactly that amount is rejected because the comparison is
            // strict.
            getGameSize(gameInfo).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long gameSize) throws Exception {
                    // Keep 100 MB free on top of the game size
                    if (getGameManagement().getFreeSpace() > gameSize + 104857600L) {
                        // The wrapper is prepared first, the size is stored again, and only then
                        // does the helper start the download.
                        GameWrapperFactory.getGameWrapper(gameInfo).prepareForDownloading(gameInfo, null);
                        saveGameSize(gameInfo);
                        gameDownloadHelper.startDownload(gameInfo);
                    } else {
                        publishSpaceLimitError();
                    }
                }
            }, Throwable::printStackTrace);
        } else {
            publishGameLimitError(gameInfo);
        }
    }

    /**
     * Fetches the size again on each call and stores it under the game id. Failures are printed
     * and nothing is stored.
     */
    private void saveGameSize(GameInfo gameInfo) {
        getGameSize(gameInfo).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long gameSize) {
                AppPreferences.instance(context).putGameSize(gameInfo.getId(), gameSize);
            }
        }, Throwable::printStackTrace);
    }

    private void publishSpaceLimitError() {
        gameErrorsSubject.onNext(new NotEnoughSpaceException());
    }

    @Override
    public void downloadGame(GameInfo gameInfo) {
        // The plain overload never bypasses the Wi-Fi-only setting.
        downloadGame(gameInfo, false);
    }

    private void publishNoInternetError(GameInfo gameInfo) {
        gameErrorsSubject.onNext(new NoInternetException(gameInfo));
    }

    private void publishGameLimitError(GameInfo gameInfo) {
        gameErrorsSubject.onNext(new GameLimitReachedException(gameInfo));
    }

    private void publishWifiError(GameInfo gameInfo) {
        gameErrorsSubject.onNext(new OnlyWifiException(gameInfo));
    }

    @Override
    public void pauseDownload(GameInfo gameInfo) {
        // Passes false as the helper's second flag on every user-initiated pause.
        gameDownloadHelper.pauseDownload(gameInfo, false);
    }

    @Override
    public void cancelDownload(GameInfo gameInfo) {
        gameDownloadHelper.cancelDownload(gameInfo);
    }

    @Override
    public void removeGame(GameInfo gameInfo) {
        // Uses the same cancel-before-delete rule as updateGame. The delete gets a null callback,
        // so nothing follows it.
        final GameState state = getGameState(gameInfo);
        if (state == GameState.Downloading || state == GameState.Paused
                || state == GameState.CheckingUpdate || state == GameState.WaitingForUpdate) {
            cancelDownload(gameInfo);
        }
        gameDownloadHelper.deleteGame(gameInfo, null);
    }

    @Override
    public Observable<List<LobbyGameInfo>> getFavorites() {
        return favorites.getFavorites();
    }

    @Override
    public boolean isFavorite(GameInfo game) {
        return favorites.isFavorite(game);
    }

    @Override
    public void addFavorite(GameInfo game) {
        favorites.addFavorite(game);
    }

    @Override
    public void removeFavorite(GameInfo game) {
        favorites.removeFavorite(game);
    }

    @Override
    public boolean isDemoModeSupported(GameInfo gameInfo) {
        // All three conditions must hold: the feature flag, fun mode not disabled for the game,
        // and wrapper support. The wrapper is only consulted when the first two pass.
        return repository.getFeatureConfig().isDemoModeEnabled() &&
                !gameInfo.isFunModeDisabled() &&
                GameWrapperFactory.getGameWrapper(gameInfo).isDemoModeSupported();
    }

    @Override
    public boolean isDemoModeLoggedInSupported(GameInfo gameInfo) {
        // Same as isDemoModeSupported, but gated by the logged-in demo flag.
        return repository.getFeatureConfig().isDemoModeLoggedInEnabled() &&
                !gameInfo.isFunModeDisabled() &&
                GameWrapperFactory.getGameWrapper(gameInfo).isDemoModeSupported();
    }

    @Override
    public boolean isQuickSwitchSupported(GameInfo gameInfo) {
        return GameWrapperFactory.getGameWrapper(gameInfo).isQuickSwitchSupported();
    }

    @Override
    public GameState getGameState(GameInfo gameInfo) {
        // A new download info object is created from the wrapper on every call, so the state
        // reflects the wrapper at call time.
        return GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(gameInfo).getState();
    }

    @Override
    public Observable<StateChangedEvent> getGameStateObservable() {
        // Every favourites emission is mapped to the single EVENT value, so favourite changes also
        // trigger state refreshes. sample(16 ms) passes at most the latest event per 16 ms window
        // and drops the ones before it. Delivery is on the Android main thread.
        return Observable.merge(gamesStateSubject, favorites.getFavorites()
                .map(new Function<List<LobbyGameInfo>, StateChangedEvent>() {
                    @Override
                    public StateChangedEvent apply(List<LobbyGameInfo> lobbyGameInfos) {
                        return StateChangedEvent.EVENT;
                    }
                }))
                .sample(16, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Throwable> getGameDownloadErrorsObservable() {
        // Returned as-is, without the main-thread observeOn used for state events. Errors reach
        // subscribers on whichever thread published them.
        return gameErrorsSubject;
    }

    @Override
    public Observable<ProgressEvent> getGameDownloadProgressObservable(GameInfo gameInfo) {
        return gameDownloadHelper.getGameDownloadProgressObservable(gameInfo);
    }

    @Override
    public Observable<LobbyGameInfo> getGameDownloadedObservable() {
        return gameDownloadedSubject;
    }

    @Override
    public int getGameDownloadingProgress(GameInfo game) {
        // Like getGameState, this is read from a freshly created download info each time.
        return GameWrapperFactory.getGameWrapper(game).createDownloadInfo(game).getProgress();
    }

    @Override
    public GameManagement getGameManagement() {
        return gameManagement;
    }

    @Override
    public Search getSearch() {
        return search;
    }

    @Override
    public RecentlyPlayed getRecentlyPlayed() {
        return recentlyPlayed;
    }

    @Override
    public GameSwitcher getGameSwitcher() {
        return gameSwitcher;
    }

    @Override
    public Observable<String> getSimpleGameJackpotObservable(GameInfo gameInfo) {
        return jackpotManager.getSimpleGameJackpotObservable(gameInfo);
    }

    private void initPlatforms(MiddleLayer ml, Lobby lobby) {
        // One GamesInterface, built from the middle layer and lobby, is shared by both platforms.
        final GamesInterface gi = new GamesInterface(context, ml, lobby);
        NCGamePlatform.init(context, gi, NGMLauncher.get());
        MultipleGamesPlatform.get().init(gi);
    }

    /**
     * Remove downloaded games that Lobby isn't responsible for
     */
    @Override
    public void removeUnnecessaryGames() {
        // Nothing is removed when the config says downloaded games should be kept.
        if (!repository.getFeatureConfig().isLeaveDownloadedGames()) {

            final Set<String> games = new HashSet<>();
            // The set holds every game id the repository returns for this query. Ids a wrapper
            // reports outside this set are removed.
            for (GameInfo game : gamesRepository.getGames(true)) {
                games.add(game.getId());
            }
            // Each wrapper is checked through its own subscription, and every emitted list is
            // checked again. Example: repository ids {a, b} and downloaded [a, c] remove only c,
            // whose GameInfo is built from the id and the wrapper's engine type.
            for (final GameWrapper wrapper : GameWrapperFactory.ALL) {
                wrapper.getObserveDownloadedGames().subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> downloaded) {
                        // Find out which games are not supposed to be downloaded
                        for (String gameId : downloaded) {
                            if (!games.contains(gameId)) {
                                removeGame(GameInfo.Companion.create(gameId, wrapper.getEngineType()));
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void downloadGamesFromPreviousBuilds() {
        // Old-build games are always removed when a wrapper reports them; the config flag only
        // decides whether they are downloaded again. Ids the repository does not know are dropped.
        List<GameInfo> games = new ArrayList<>();
        for (GameWrapper wrapper : GameWrapperFactory.ALL) {
            if (wrapper.hasGamesFromPreviousBuilds()) {
                // remove games left by previous builds and collect their ids
                List<String> gameIds = wrapper.removeGamesFromPreviousBuilds();
                // look up game information for the removed games
                for (String id : gameIds) {
                    GameInfo game = gamesRepository.getGame(id);
                    if (game != null) {
                        games.add(game);
                    }
                }
            }
        }
        if (repository.getFeatureConfig().isCopyGamesFromPreviousBuilds()) {
            for (GameInfo game : games) {
                // Each re-download takes the default path without the Wi-Fi bypass, so any check
                // may publish an error instead.
                downloadGame(game);
            }
        }
    }

    @Override
    public Completable unpackPreDownloadedGames() {
        return gamePreDownloadManager.unpackPreDownloadedGames();
    }

    @Override
    public MultipleGamesManager getMultipleGamesManager() {
        return multipleGamesManager;
    }

    @Override
    public long getGameInstallationDate(LobbyGameInfo game) {
        return GameWrapperFactory.getGameWrapper(game).createDownloadInfo(game).getInstallationDate();
    }

    /**
     * Runs on init and again on every connect or re-subscribe event, restarting the jackpot
     * manager and registering the game-limits handler each time.
     */
    private void subscribe() {
        jackpotManager.onStart();
        network.getNetworkManager().registerEventHandler(gameLimitsHandler, GameLimitsResponse.class);
    }

    private void launchGame(Activity host, final LaunchGameParams params) {
        // Explicit game info wins; otherwise it is looked up by id. It is written back so every
        // later step reads it from params.
        final LobbyGameInfo info = params.getGameInfo() != null ? params.getGameInfo() : gamesRepository.getLobbyGame(params.getGameId());
        params.setGameInfo(info);
        // A null result from the content filter means the game may not be shown, so a localised
        // "unavailable" dialog is displayed and nothing launches.
        if (contentFilter.filter(params.getGameInfo()) == null) {
            lobby
                    .getCommonDialogs()
                    .builder()
                    .message(I18N.get("LOBBY_GAME_INFO_GAME_UNAVAILABLE"))
                    .show(host);
        } else {
            final GameState state = getGameState(params.getGameInfo());

            // A game with a pending update is routed to updateGame without the Wi-Fi bypass
            // instead of being launched. That can publish an error rather than open anything.
            if (state == GameState.CheckingUpdate || state == GameState.WaitingForUpdate) {
                updateGame(info, false);
            } else {

                // The configured engine version is looked up on every launch, but only the engine
                // type 2 branch uses it.
                final String version = repository.getGameVersionsConfig().getGameEngineVersion(info.getId(), info.getEngineType());
                // For an installed engine type 2 game, the translation check blocks the calling
                // thread until the Single finishes. If the installed version differs from the
                // configured one, or the lobby language has no translation, the game is updated
                // and the launch ends here.
                if (info.getEngineType() == 2 && state == GameState.Installed) {

                    final Boolean hasTranslations = hasTranslation(info, NCGamePlatform.get().getLobby().getLanguage(true)).blockingGet();

                    final boolean isVersionsEquals =
                        version.equals(GameWrapperFactory.getGameWrapper(info).createDownloadInfo(info).getGameVersion());

                    if (!isVersionsEquals || !hasTranslations) {
                        updateGame(info, false);
                        return;
                    }
                }

                // A game that is not installed opens the game info screen instead of starting.
                // While the 3-second gate is closed, an installed game is silently ignored.
                if (state != GameState.Installed) {
                    lobby.openGameInfo(host, params.getGameInfo().getId());
                } else if (allowedGameLauch) {

                    // Block repeated launches for 3 seconds
                    allowedGameLauch = false;
                    // Posted to the main looper, so the gate reopens on the main thread 3000 ms
                    // after this launch.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> allowedGameLauch = true, 3000);

                    Date date = new Date();
                    // The played date is recorded, and the switcher is told about the start or
                    // switch, before analytics and the wrapper start.
                    recentlyPlayed.saveLastPlayedDate(params.getGameInfo(), date);
                    if (params.isGameSwitch()) {
                        gameSwitcher.onGameSwitch(params.getGameInfo());
                    } else {
                        gameSwitcher.onGameStart(params.getGameInfo());
                    }

                    // The lobby entry is fetched again by id to supply the game type used as the
                    // category and the game name for analytics.
                    final LobbyGameInfo lobbyGameInfo = gamesRepository.getLobbyGame(params.getGameInfo().getId());
                    String category = lobbyGameInfo.getGameType();
                    GameWrapper wrapper = GameWrapperFactory.getGameWrapper(params.getGameInfo());

                    // The analytics params use placeholder-style keys. A missing key becomes an
                    // empty string, so both placeholders are always filled.
                    String source = params.getAnalyticsParams().containsKey("{source}") ? params.getAnalyticsParams().get("{source}") : "";
                    String quickSwitchDirection = params.getAnalyticsParams().containsKey("{quickSwitchDirection}") ? params.getAnalyticsParams()
                            .get("{quickSwitchDirection}") : "";

                    // Two events are sent per launch: a mode-specific one chosen by real versus
                    // fun play, then a generic game_start, both with the same placeholders.
                    analytics.sendEvent(Events.just(params.isRealMode() ? "game_start_play_for_real" : "game_start_play_for_fun")
                            .withPlaceholder("{gameCategory}", category)
                            .withPlaceholder("{gameId}", params.getGameInfo()
                                    .getId())
                            .withPlaceholder("{game_type}", wrapper.getGameType())
                            .withPlaceholder("{source}", source)
                            .withPlaceholder("{quickSwitchDirection}", quickSwitchDirection)
                            .withPlaceholder("{gameName}", lobbyGameInfo.getName())
                            .withPlaceholder("{game_name}", lobbyGameInfo.getName()));

                    analytics.sendEvent(Events.just("game_start")
                            .withPlaceholder("{gameId}", params.getGameInfo()
                                    .getId())
                            .withPlaceholder("{gameCategory}", category)
                            .withPlaceholder("{game_type}", wrapper.getGameType())
                            .withPlaceholder("{source}", source)
                            .withPlaceholder("{quickSwitchDirection}", quickSwitchDirection)
                            .withPlaceholder("{gameName}", lobbyGameInfo.getName())
                            .withPlaceholder("{game_name}", lobbyGameInfo.getName()));

                    // Before the wrapper starts the game, the params gain the regulation's
                    // multiple-games flag and brand name.
                    wrapper.startGame(host,
                            params.multipleGamesEnabled(repository.getRegulationConfig().isEnableMultipleGames())
                                    .brandName(repository.getRegulationConfig().getBrandName()));
                }
            }
        }
    }

    @Override
    public Single<Boolean> hasTranslation(GameInfo gameInfo, String language) {
        return gameUpdateHelper.hasTranslation(gameInfo, language);
    }

    /**
     * Returns the first entry whose gameCode equals the game id, or null when none matches. Both
     * demo helpers below depend on it.
     */
    private GameInfoParamsConfig.Entry findBetsPerLineForGame(GameInfo gameInfo) {
        final String gameId = gameInfo.getId();
        GameInfoParamsConfig config = repository.getGameInfoParamsConfig();
        for (GameInfoParamsConfig.Entry entry : config.entryList) {
            if (gameId.equals(entry.gameCode)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Errors with NoSuchFieldException when there is no entry or the entry's array is null.
     * getGameBetsPerLine uses this both as the direct source and as the fallback.
     */
    private Single<long[]> getDemoBetsPerLine(GameInfo gameInfo) {
        final GameInfoParamsConfig.Entry entry = findBetsPerLineForGame(gameInfo);
        if (entry == null) {
            return Single.error(new NoSuchFieldException());
        }
        return entry.betsPerLine != null ? Single.just(entry.betsPerLine) : Single.<long[]>error(new NoSuchFieldException());
    }

    /**
     * Same lookup as getDemoBetsPerLine, but returns the preformatted string, with the same
     * NoSuchFieldException cases.
     */
    private Single<String> getFormattedDemoBetsPerLine(GameInfo gameInfo) {
        final GameInfoParamsConfig.Entry entry = findBetsPerLineForGame(gameInfo);
        if (entry == null) {
            return Single.error(new NoSuchFieldException());
        }
        return entry.formattedBetsPerLine != null ? Single.just(entry.formattedBetsPerLine) : Single.<String>error(new NoSuchFieldException());
    }
}
