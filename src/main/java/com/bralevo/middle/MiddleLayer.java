/*
 * Builds the app's service layer once in the constructor and hands out its services through
 * getters. Each service takes earlier ones as constructor arguments. loadInitialConfigs runs a
 * startup chain in two parts. The first part is cached: installer config, CDN domain setup, config
 * download, cache write, server connection, SDK and analytics setup, push, device print, the
 * region check and predefined URLs. The second part is rebuilt on every call and ends by marking
 * the layer initialized. invalidate and reloadConfig clear isInitialized and drop the cached
 * chain, so the next load starts over. runGame throttles launches and may request a login through
 * the app event stream.
 */
package com.bralevo.middle;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.game.GameLayer;
import com.bralevo.game.GameLayerImpl;
import com.bralevo.game.GameManagement;
import com.bralevo.game.GamePreferencesImpl;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.gameplatform.dynamicload.ModuleResource;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.analytics.AnalyticsImpl;
import com.bralevo.middle.analytics.statistics.Statistics;
import com.bralevo.middle.analytics.statistics.StatisticsImpl;
import com.bralevo.middle.chat.Chat;
import com.bralevo.middle.chat.ChatImpl;
import com.bralevo.middle.configmanager.CacheFilesLoaderImpl;
import com.bralevo.middle.configmanager.ConfigJsonParser;
import com.bralevo.middle.configmanager.ConfigManager;
import com.bralevo.middle.configmanager.FileCache;
import com.bralevo.middle.configmanager.FileCacheImpl;
import com.bralevo.middle.configmanager.FileLoaderImpl;
import com.bralevo.middle.configmanager.FilesLoader;
import com.bralevo.middle.configmanager.FilesLoaderCachingInterceptor;
import com.bralevo.middle.configmanager.JsonAdapter;
import com.bralevo.middle.configmanager.OnlineFilesLoaderImpl;
import com.bralevo.middle.cookie.Cookies;
import com.bralevo.middle.cookie.CookiesImpl;
import com.bralevo.middle.data.LobbyRepositoryImpl;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.RepositoryDataSource;
import com.bralevo.middle.data.SharedPreferencesDataSource;
import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.data.content.ContentFilterImpl;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.data.games.GamesRepositoryImpl;
import com.bralevo.middle.deeplink.DeepLinkNavigator;
import com.bralevo.middle.deviceprint.DevicePrintImpl;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.features.popupmessages.PopUpMessagesManagerImpl;
import com.bralevo.middle.features.toastermessage.ToasterMessageManagerImpl;
import com.bralevo.middle.fingerprint.FingerprintLogin;
import com.bralevo.middle.fingerprint.FingerprintLoginImpl;
import com.bralevo.middle.fingerprint.FingerprintManager;
import com.bralevo.middle.fingerprint.FingerprintManagerImpl;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl;
import com.bralevo.middle.gameadvisor.GameAdvisorManager;
import com.bralevo.middle.gameadvisor.GameAdvisorManagerImpl;
import com.bralevo.middle.gametour.GameTourIml;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.geturls.GetUrlsImpl;
import com.bralevo.middle.geturls.UrlIdParameterStore;
import com.bralevo.middle.geturls.UrlIdParameterStoreImpl;
import com.bralevo.middle.globalsearch.SystemSearchManager;
import com.bralevo.middle.ingamelobby.InGameLobby;
import com.bralevo.middle.ingamelobby.InGameLobbyImpl;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.language.LanguageManagerIml;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.layouts.LayoutsImpl;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.location.LocationHelper;
import com.bralevo.middle.location.LocationService;
import com.bralevo.middle.maintenance.Maintenance;
import com.bralevo.middle.maintenance.MaintenanceImpl;
import com.bralevo.middle.model.config.DynamicErrorManager;
import com.bralevo.middle.model.config.InstallerConfig;
import com.bralevo.middle.model.config.InstallerMappings;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.middle.moreapps.MoreAppsModel;
import com.bralevo.middle.moreapps.MoreAppsModelImpl;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.network.NetworkImpl;
import com.bralevo.middle.notifications.INotificationManager;
import com.bralevo.middle.notifications.LocalNotificationManagerImpl;
import com.bralevo.middle.permissions.PermissionManager;
import com.bralevo.middle.permissions.PermissionManagerImpl;
import com.bralevo.middle.promotions.Promotions;
import com.bralevo.middle.promotions.PromotionsImpl;
import com.bralevo.middle.push.Push;
import com.bralevo.middle.push.PushImpl;
import com.bralevo.middle.realitycheck.RealityCheck;
import com.bralevo.middle.realitycheck.RealityCheckImpl;
import com.bralevo.middle.reconnection.BaseReconnectionManager;
import com.bralevo.middle.reconnection.DefaultReconnectionManager;
import com.bralevo.middle.regulation.LobbyRegulationManager;
import com.bralevo.middle.regulation.RegulationManagerImpl;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.settings.SettingsImpl;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.update.UpdateManager;
import com.bralevo.middle.update.UpdateManagerImpl;
import com.bralevo.middle.urltemplate.UrlTemplate;
import com.bralevo.middle.urltemplate.UrlTemplateImpl;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.middle.userservice.UserServiceImpl;
import com.bralevo.middle.userservice.game.UserGameServiceImpl;
import com.bralevo.middle.waitingmessages.WaitingMessagesManagerImpl;
import com.bralevo.middle.windowsession.WindowSessionManager;
import com.bralevo.middle.windowsession.WindowSessionServiceImpl;
import com.bralevo.nativeclient.prefs.MultiProcessPrefsDB;
import com.bralevo.unified.commons.GamePreferences;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.GameTour;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.user.UserGameService;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.utils.Duration;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One instance is built through create. It passes itself to several services during construction,
 * so they can reach its getters.
 */
public class MiddleLayer implements IMiddleLayer {
    private static final String LOG_TAG = MiddleLayer.class.getSimpleName();
    private static final String CONFIG_CACHE_NAME = "config";
    /**
     * Passed to Realm together with DBMigration. Realm runs the migration when the database on
     * disk has a lower schema version, so raising this number needs a matching migration step.
     */
    private static final int DB_SCHEMA_VERSION = 3;
    /**
     * One client with 10-second connect and read timeouts, shared by DownloadItemProvider, the
     * online files loader and the game layer.
     */
    private final OkHttpClient okHttpClient;

    /**
     * Set to true only by initialize(), at the end of the per-call part of loadInitialConfigs.
     * invalidate and reloadConfig clear it. needValidation returns its negation.
     */
    private boolean isInitialized = false;
    /**
     * The cached first part of the startup chain; null means loadInitialConfigs rebuilds it.
     * Because of cache(), later subscribers get the stored result without rerunning the work. That
     * includes a stored error, so a failed load keeps failing until invalidate or reloadConfig
     * sets this back to null.
     */
    private Completable initialConfigLoadCompletable;
    /**
     * Emits an empty string after reloadConfig completes and after a successful
     * reloadExternalJson. A PublishSubject does not replay, so a subscriber added later misses
     * earlier emissions.
     */
    final PublishSubject<String> configChangedObservable = PublishSubject.create();
    /**
     * Carries loginForGame events from runGame when a real-money launch needs a logged-in user.
     */
    private Subject<AppEvent> appEventSubject = PublishSubject.create();

    private Application context;

    private final Lobby lobby;
    private final PermissionManager permissionManager;
    private final Repository repository;
    private final FileCache fileCache;
    private final FilesLoaderCachingInterceptor cachingInterceptor;
    private final Settings settings;
    private final Analytics analytics;
    private final Statistics statistics;
    private final LanguageManager languageManager;
    private final Network network;
    private final LocationService locationService;
    private final UmsService umsService;
    private final Layouts layouts;
    private final RegulationManagerImpl regulationManager;
    private final MoreAppsModel moreAppsModel;
    private final SystemSearchManager systemSearchManager;
    private final Push push;
    private final UrlTemplate urlTemplate;
    private final MultiDomain multiDomain;
    private final UrlIdParameterStore urlIdParameterStore;
    private final GetUrls getUrls;
    private final Cookies cookies;
    private final FilesLoader onlineFilesLoader;
    private final FilesLoader offlineFilesLoader;
    private final FilesLoader fileLoader;
    private final UpdateManager updateManager;
    private final GamePreferences gamePreferences;
    private final UserGameService userGameService;
    private final FingerprintManager fingerprintManager;
    private final FingerprintLogin fingerprintLogin;
    private final DevicePrintImpl devicePrint;

    private final UserService userService;
    private final WindowSessionManager windowSessionManager;
    private final WaitingMessagesManager waitingMessagesManager;
    private final ContentFilter contentFilter;
    private final GamesRepository gamesRepository;
    private final GameAdvisorManager gameAdvisorManager;
    private final LobbyRepository lobbyRepository;
    private final ToasterMessageManagerImpl toasterMessagesManager;
    private final PopUpMessagesManagerImpl popupMessagesManager;
    private BaseReconnectionManager reconnectionManager;

    private final GameLayer gameLayer;
    private final Promotions promotions;
    private final InGameLobby inGameLobby;
    private ConfigManager configManager;
    private final JsonAdapter jsonAdapter;
    private final Maintenance maintenance;
    private final RealityCheck realityCheck;
    private final DynamicErrorManager errorManager;
    private final Chat chat;
    private final GameTour gameTour;
    private final INotificationManager localNotificationManager;

    /**
     * Gates the one-time entrance analytics in loadInitialConfigs. Only invalidateOnExit sets it
     * back to true; plain invalidate leaves it false.
     */
    private boolean isFirstEntrance = true;
    /**
     * Throttle flag for runGame. It is cleared on launch and set back by a delayed Handler post.
     */
    private boolean allowedGameLaunch = true;
    /**
     * Stored by setDeepLink and read only through getDeepLink in this class.
     */
    private Uri deepLink;
    /**
     * Null until prepareDeepLinkNavigator is called.
     */
    private DeepLinkNavigator deepLinkNavigator;


    /**
     * Each call builds a full new service graph and sets Realm's default configuration again.
     */
    public static MiddleLayer create(Application context, Lobby lobby) {
        return new MiddleLayer(context, lobby);
    }

    /**
     * Field order matters: each service receives the ones built before it. The constructor passes
     * this to UrlTemplateImpl, UpdateManagerImpl, UserGameServiceImpl, UserServiceImpl,
     * DefaultReconnectionManager and RealityCheckImpl while it is still running. Any getter they
     * call during their own construction returns null for fields assigned later.
     */
    private MiddleLayer(Application context, Lobby lobby) {
        this.context = context;
        ModuleResource.init(context);
        // Built before the services below because DownloadItemProvider, OnlineFilesLoaderImpl and
        // GameLayerImpl all receive this same instance.
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // Runs before the services are created, so the default Realm configuration is already set
        // if any of them opens Realm.
        initRealm();

        this.lobby = lobby;
        DownloadItemProvider.get().setOkHttpClient(okHttpClient);
        DownloadManager.Companion.init(context);
        permissionManager = new PermissionManagerImpl(context);

        // One parser instance is shared by the preferences data source, ConfigManager and
        // JsonAdapter.
        ConfigJsonParser configJsonParser = new ConfigJsonParser();
        // Repository data lives in the app's default SharedPreferences and is parsed with the
        // shared config parser.
        RepositoryDataSource sharedPreferencesDataSource = new SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), configJsonParser);
        this.repository = new Repository(sharedPreferencesDataSource);
        // Cache named "config". The online loader writes to it, the offline loader reads from it,
        // and loadInitialConfigs flushes the interceptor's contents into it.
        this.fileCache = new FileCacheImpl(context, CONFIG_CACHE_NAME);
        // Registered on the online loader a few lines below. loadInitialConfigs writes what it
        // holds into fileCache and then resets it.
        this.cachingInterceptor = new FilesLoaderCachingInterceptor();
        this.settings = new SettingsImpl(context, repository);
        this.analytics = new AnalyticsImpl(context, settings);
        this.statistics = new StatisticsImpl(settings, analytics);
        this.languageManager = new LanguageManagerIml(settings);
        this.network = new NetworkImpl(repository, languageManager, context, analytics);
        this.locationService = new LocationHelper(context, network);
        this.umsService = new UmsService(network, repository, settings);
        this.layouts = new LayoutsImpl(settings, repository);
        this.regulationManager = new RegulationManagerImpl(context, locationService, repository);
        this.moreAppsModel = new MoreAppsModelImpl(repository);
        this.systemSearchManager = new SystemSearchManager(context);
        this.push = new PushImpl(lobby);
        this.urlTemplate = new UrlTemplateImpl(context, this);
        this.multiDomain = new MultiDomainImpl(context, repository, analytics);
        this.urlIdParameterStore = new UrlIdParameterStoreImpl(repository);
        this.getUrls = new GetUrlsImpl(network, umsService, repository, urlTemplate, multiDomain, urlIdParameterStore, new MultiProcessPrefsDB(context));
        this.cookies = new CookiesImpl(context, repository, settings, getUrls);
        this.onlineFilesLoader = new OnlineFilesLoaderImpl(fileCache, cookies, okHttpClient);
        onlineFilesLoader.addInterceptor(cachingInterceptor);
        this.offlineFilesLoader = new CacheFilesLoaderImpl(fileCache);
        // The combined loader is what configManager.loadConfigs and jsonAdapter.processJson
        // receive. JsonAdapter also gets the online loader directly.
        this.fileLoader = new FileLoaderImpl(onlineFilesLoader, offlineFilesLoader);
        this.updateManager = new UpdateManagerImpl(context, this, lobby);
        this.gamePreferences = new GamePreferencesImpl(context);
        this.userGameService = new UserGameServiceImpl(this, gamePreferences);
        this.fingerprintManager = FingerprintManagerImpl.Companion.getInstance(context, settings);
        this.fingerprintLogin = new FingerprintLoginImpl(settings, repository, cookies, fingerprintManager);
        this.devicePrint = new DevicePrintImpl(context);
        // The logout callback reads waitingMessagesManager, which is assigned only after
        // userService. The null check covers a logout that fires before that assignment.
        this.userService = new UserServiceImpl(context, network, umsService, cookies, multiDomain, repository, settings, analytics, statistics, getUrls, updateManager, regulationManager, userGameService, new WaitingMessagesManager.OnBeforeLogoutCallback() {
            @Override
            public void onBeforeLogout() {
                if (waitingMessagesManager != null) {
                    waitingMessagesManager.onBeforeLogout();
                }
            }
        }, fingerprintLogin, this);
        this.windowSessionManager = new WindowSessionManager(new WindowSessionServiceImpl(network, userService, repository), umsService, lobby);
        this.waitingMessagesManager = new WaitingMessagesManagerImpl(network, umsService, userService, lobby);
        this.contentFilter = new ContentFilterImpl(userService, repository);
        this.gamesRepository = new GamesRepositoryImpl(repository, layouts, contentFilter, multiDomain);
        this.gameAdvisorManager = new GameAdvisorManagerImpl(repository, gamesRepository, umsService);
        this.lobbyRepository = new LobbyRepositoryImpl(repository, gamesRepository);
        // The toaster and popup managers are only created here. loadInitialConfigs subscribes them
        // and sets their enabled state from feature flags.
        this.toasterMessagesManager = new ToasterMessageManagerImpl(network, lobby.getCommonDialogs(), userService, gamesRepository);
        this.popupMessagesManager = new PopUpMessagesManagerImpl(network, lobby.getCommonDialogs(), userService, gamesRepository);
        // Built before gameLayer because GameLayerImpl takes it as a constructor argument.
        this.reconnectionManager = new DefaultReconnectionManager(context, lobby, network, userService, repository, this);
        this.gameLayer = new GameLayerImpl(context, network, userService, repository, gamesRepository, reconnectionManager, multiDomain, analytics, okHttpClient, contentFilter, settings, userGameService);
        this.promotions = new PromotionsImpl(contentFilter, repository, getUrls, context);
        this.inGameLobby = new InGameLobbyImpl(repository, gamesRepository);
        this.configManager = new ConfigManager(repository, gamesRepository, layouts, languageManager, multiDomain, context, configJsonParser);
        this.jsonAdapter = new JsonAdapter(context, getUrls, onlineFilesLoader, repository, gamesRepository, GameDownloadInfoProvider.get(), gameLayer, configJsonParser);
        this.maintenance = new MaintenanceImpl(getUrls, repository, languageManager, context);
        // Runs only once lobbyRepository exists, so the lobby receives a fully built repository.
        this.lobby.injectRepository(lobbyRepository);
        this.realityCheck = new RealityCheckImpl(this, lobby);
        this.errorManager = new DynamicErrorManager(context, repository, lobby);
        this.chat = new ChatImpl(context, repository, getUrls, userService);
        gameTour = new GameTourIml(gameLayer, lobbyRepository, userService, lobby);
        localNotificationManager = new LocalNotificationManagerImpl(context, repository);

    }

    /**
     * Realm.init must run before any Realm configuration is built. The configuration then becomes
     * the default, carrying the schema version and migration used by later
     * Realm.getDefaultInstance-style openings.
     */
    private void initRealm() {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(DB_SCHEMA_VERSION)
                .migration(new DBMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    @Override
    public void runGame(Activity context, LaunchGameParams params) {
        if (allowedGameLaunch) {
            // block repeated launches for a short while
            allowedGameLaunch = false;
            new Handler().postDelayed(() -> allowedGameLaunch = true, 3000);
            if (params.isRealMode() && !repository.getUserInfo().isLoggedIn()) {
                appEventSubject.onNext(AppEvent.loginForGame(params.getGameInfo(), params.getAnalyticsParams(), params.getGameTour()));
            } else {
                if (params.getGameTour() != null) {
                    getGameTour().startGameTour(context, params.getGameTour());
                } else {
                    gameLayer.startGame(context, params);
                }
            }
        }
    }

    @Override
    public GameLayer getGameLayer() {
        return gameLayer;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public LobbyRepository getLobbyRepository() {
        return lobbyRepository;
    }

    @Override
    public Repository getRepository() {
        return repository;
    }

    @Override
    public GamesRepository getGamesRepository() {
        return gamesRepository;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public UrlIdParameterStore getUrlIdParameterStore() {
        return urlIdParameterStore;
    }

    @Override
    public GetUrls getUrls() {
        return getUrls;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public MoreAppsModel getMoreAppsModel() {
        return moreAppsModel;
    }

    /**
     * Delegates to gameLayer on every call instead of keeping its own field.
     */
    @Override
    public GameManagement getGameManagement() {
        return gameLayer.getGameManagement();
    }

    @Override
    public BaseReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    @Override
    public UpdateManager getUpdateManager() {
        return updateManager;
    }

    @Override
    public UserService getUserService() {
        return userService;
    }

    @Override
    public UmsService getUmsService() {
        return umsService;
    }

    @Override
    public GameAdvisorManager getGameAdvisorManager() {
        return gameAdvisorManager;
    }

    @Override
    public Cookies getCookies() {
        return cookies;
    }

    @Override
    public Layouts getLayouts() {
        return layouts;
    }

    @Override
    public WaitingMessagesManager getWaitingMessagesManager() {
        return waitingMessagesManager;
    }

    @Override
    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    public Push getPush() {
        return push;
    }

    @Override
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    @Override
    public WindowSessionManager getWindowSessionManager() {
        return windowSessionManager;
    }

    @Override
    public InGameLobby getInGameLobby() {
        return inGameLobby;
    }

    @Override
    public FingerprintManager getFingerprintManager() {
        return fingerprintManager;
    }

    @Override
    public FingerprintLogin getFingerprintLogin() {
        return fingerprintLogin;
    }

    @Override
    public UrlTemplate getUrlTemplate() {
        return urlTemplate;
    }

    @Override
    public ContentFilter getContentFilter() {
        return contentFilter;
    }

    @Override
    public Maintenance getMaintenance() {
        return maintenance;
    }

    @Override
    public MultiDomain getMultiDomain() {
        return multiDomain;
    }

    @Override
    public DevicePrintImpl getDevicePrint() {
        return devicePrint;
    }

    @Override
    public RealityCheck getRealityCheck() {
        return realityCheck;
    }

    @Override
    public LobbyRegulationManager getRegulationManager() {
        return regulationManager;
    }

    @Override
    public Chat getChat() {
        return chat;
    }

    @Override
    public GameTour getGameTour() {
        return gameTour;
    }

    /**
     * True before the first full loadInitialConfigs completes, and again after invalidate or
     * reloadConfig.
     */
    @Override
    public boolean needValidation() {
        return !isInitialized;
    }

    @Override
    public void invalidate() {
        userService.logout();
        isInitialized = false;
        initialConfigLoadCompletable = null;
    }

    /**
     * Also resets isFirstEntrance, so the next load sends the entrance and app-launch events
     * again.
     */
    public void invalidateOnExit() {
        invalidate();
        isFirstEntrance = true;
    }

    @Override
    public Completable loadInitialConfigs(boolean checkMaintenancePage) {
        if (initialConfigLoadCompletable == null) {
            // startWith makes initializeInstaller run before the CDN domain setup. subscribeOn
            // moves both onto the io scheduler.
            initialConfigLoadCompletable = multiDomain.initializeByCdn()
                    .startWith(initializeInstaller())
                    .subscribeOn(Schedulers.io())
                    .andThen(Completable.defer(() -> configManager.loadConfigs(context, fileLoader)
                            .doOnSubscribe(subscription -> Duration.start("configuration_download_time"))
                            .doOnComplete(() -> {
                                Duration.end("configuration_download_time");
                                userService.getBalanceManager().setDefaultCurrency();
                            })))
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> {
                        // Clears cookies, then writes the interceptor's collected files into
                        // fileCache. blockingAwait finishes the write before this step completes.
                        // reset then empties the interceptor for the next load.
                        cookies.clear();
                        cachingInterceptor.writeToCache(fileCache).blockingAwait();
                        cachingInterceptor.reset();
                    })))
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> {
                        // Installer mappings are built only when an installer config was found,
                        // either in the repository or by initializeInstaller.
                        if (repository.getInstallerConfig() != null) {
                            InstallerMappings.initRepository(repository);
                        }
                    })))
                    .onErrorResumeNext((throwable) -> {
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                        return (throwable instanceof FileCache.NoCachedFileException) ? Completable.error(new Network.NoInternetException(throwable.toString())) : Completable.error(throwable);
                    })
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> multiDomain.checkInitializationByOgw().subscribe(() -> {}, Throwable::printStackTrace))))
                    .doOnComplete(() -> multiDomain.updateDomains().onErrorComplete().subscribe() )
                    .andThen(Completable.defer(() -> network.connect(context, repository.getLicenseeEnvironmentConfig().getPort(), multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getAddress()), repository.getLicenseeEnvironmentConfig().isSslEnabled()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()))
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> {
                        // The location service starts only when isLocationCheckEnabled is true,
                        // the same condition that later decides whether validateCounty runs.
                        if (isLocationCheckEnabled()) {
                            locationService.initialize();
                        }
                    })))
                    .andThen(
                            Completable.defer(() -> Completable.fromAction(() -> {
                                // The whole block runs on io and hands off to the main thread
                                // afterwards.
                                analytics.init(context, this);
                                userService.initSdks(repository.getSdkConfig());

                                // Flipped to false before sending, so the entrance events go out
                                // once per process until invalidateOnExit.
                                if (isFirstEntrance) {
                                    isFirstEntrance = false;
                                    analytics.sendEvent(Events.just("entrance"));
                                    analytics.sendEvent(Events.just("on_app_launch"));
                                    analytics.tagScreen(Events.screen("app_launch"));
                                }
                                // Sends the time measured between the Duration start and end
                                // around loadConfigs.
                                analytics.sendEvent(Events.just("configuration_download_time").withPlaceholder("{configurationDonwloadTime}", String.valueOf(Duration.duration("configuration_download_time"))));
                                // Fire-and-forget: filter drops false results, so the
                                // application_updated event is sent only when checkAppWasUpdated
                                // reports true.
                                updateManager.checkAppWasUpdated()
                                        .filter(aBoolean -> aBoolean)
                                        .subscribe(aBoolean -> analytics.sendEvent(Events.just("application_updated")), Throwable::printStackTrace);
                                gameLayer.init(this, lobby);
                                // The search index gets the current lobby games and login state
                                // only when the feature flag is on.
                                if (repository.getFeatureConfig().isSystemSearchEnabled() ) {
                                    systemSearchManager.updateIndex(gamesRepository.getLobbyGames(), getUserService().getUserState().isLoggedIn);
                                }
                                if (repository.getFeatureConfig().isToasterMessagesEnabled()) {
                                    toasterMessagesManager.subscribe();
                                }
                                if (repository.getFeatureConfig().isPopupMessagesEnabled()) {
                                    popupMessagesManager.subscribe();
                                }
                                // Called regardless of the flags above, so a feature turned off in
                                // a reloaded config is disabled even if its manager was subscribed
                                // on an earlier load.
                                toasterMessagesManager.setEnabled(repository.getFeatureConfig().isToasterMessagesEnabled());
                                popupMessagesManager.setEnabled(repository.getFeatureConfig().isPopupMessagesEnabled());
                            }).subscribeOn(Schedulers.io()))
                                    .observeOn(AndroidSchedulers.mainThread())
                    )
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> {
                        // Runs after userService SDKs are set up in the previous step, then links
                        // push with the user service.
                        push.init(context, this);
                        push.subscribe(userService);
                    })))
                    .andThen(Completable.defer(() -> Completable.fromAction(() -> devicePrint.init(
                            repository.getSdkConfig(),
                            repository.getFeatureConfig().isIovationRegistartionEnabled(),
                            repository.getFeatureConfig().isIovationPasEnabled()
                    ))))
                    .observeOn(Schedulers.io())
                    .andThen(Single.defer(() -> isLocationCheckEnabled() ? regulationManager.validateCounty().observeOn(Schedulers.io()).singleOrError() : Single.just(new LobbyRegulationManager.Success())))
                    .flatMapCompletable(aVoid -> getUrls.loadPredefinedUrls())
                    .doOnError(Throwable::printStackTrace)
                    .cache();
        }
        // The tail is not cached, so each call reruns the images-cache check, JSON processing and
        // error handling. For example, two calls process the external JSON twice. isInitialized is
        // set only after error handling succeeds. A failure in the later maintenance or update
        // check still leaves it true.
        return initialConfigLoadCompletable
                .andThen(updateManager.checkImagesCache())
                .andThen(Completable.defer(() -> jsonAdapter.processJson(fileLoader)))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(errorManager.handleErrors())
                .andThen(initialize())
                .andThen(Completable.defer(() -> checkMaintenancePage ? maintenance.checkIsHappening() : Completable.complete()))
                .andThen(Completable.defer(() -> updateManager.checkUpdates().subscribeOn(Schedulers.io())));
    }

    /**
     * Play builds always check location because of the is_google_play_build resource flag.
     * getRegulationConfig is used without a null check. Both callers are steps that run after
     * configManager.loadConfigs in the chain.
     */
    private boolean isLocationCheckEnabled() {
        return repository.getRegulationConfig().isLocationCheckEnabled() || context.getResources().getBoolean(R.bool.is_google_play_build);
    }

    /**
     * Deferred so isInitialized changes when the tail reaches this step at subscription time, not
     * when loadInitialConfigs assembles the chain.
     */
    private Completable initialize() {
        return Completable.defer(() -> {
            isInitialized = true;
            return Completable.complete();
        });
    }

    @Override
    public Completable reloadConfig() {
        initialConfigLoadCompletable = null;
        isInitialized = false;
        return loadInitialConfigs(true)
                .doOnComplete(() -> configChangedObservable.onNext(""));
    }

    @Override
    public void reloadExternalJson() {
        if (repository.getFeatureConfig().isExternalConfigEnabled()) {
            reloadExternalJsonCompletable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(errorManager.handleErrors())
                    .subscribe(
                            new Action() {
                                @Override
                                public void run() {
                                    configChangedObservable.onNext("");
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                                    throwable.printStackTrace();
                                }
                            }
                    );
        }
    }

    @Override
    public Completable reloadExternalJsonCompletable() {
        return jsonAdapter.processJson(fileLoader);
    }

    @Override
    public Observable<String> getConfigChangedObservable() {
        return configChangedObservable;
    }

    @Override
    public Observable<AppEvent> getAppEventObservable() {
        return appEventSubject;
    }

    /**
     * Acts only once a regulation config exists and the language manager has its repository. It
     * compares the localized language ISO code with the current I18N locale, ignoring case, so
     * "en" against "EN" changes nothing. A real mismatch calls invalidate, which logs the user out
     * and forces a full reload on the next loadInitialConfigs.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        RegulationConfig regulationConfig = repository.getRegulationConfig();
        if (regulationConfig != null && languageManager.hasRepository()) {
            String newLangCode = languageManager.getLocalizedLanguage(context).getIsoCode();
            if (!newLangCode.equalsIgnoreCase(I18N.get().getCurrentLocale())) {
                invalidate();
            }
        }
    }

    /**
     * fromAction runs at subscription, at the head of the startup chain. External storage is tried
     * only when the repository has no installer config yet, so an existing one is never replaced.
     */
    private Completable initializeInstaller() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                if (repository.getInstallerConfig() == null) {
                    InstallerConfig.tryToInitFromExternalStorage(context, repository);
                }
            }
        });
    }

    public DynamicErrorManager getErrorManager() {
        return errorManager;
    }

    /**
     * Only stored here; getDeepLink returns the latest value or null.
     */
    public void setDeepLink(Uri deepLinkEvent) {
        this.deepLink = deepLinkEvent;
    }

    public Uri getDeepLink() {
        return deepLink;
    }

    @Override
    public Lobby getLobby() {
        return lobby;
    }

    @Override
    public IMSEngagementMessagesManager getToasterMessagesManager() {
        return toasterMessagesManager;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public PopUpMessagesManagerImpl getPopupMessagesManager() {
        return popupMessagesManager;
    }

    public GamePreferences getGamePreferences() {
        return gamePreferences;
    }

    @Override
    public INotificationManager getLocalNotificationsManager() {
        return localNotificationManager;
    }

    public DeepLinkNavigator getDeepLinkNavigator() {
        return deepLinkNavigator;
    }

    /**
     * Until this is called, getDeepLinkNavigator returns null.
     */
    public void prepareDeepLinkNavigator(DeepLinkNavigator deepLinkNavigator) {
        this.deepLinkNavigator = deepLinkNavigator;
    }

    public UserGameService getUserGameService() {
        return userGameService;
    }

    public LocationService getLocationService() {
        return locationService;
    }
}
