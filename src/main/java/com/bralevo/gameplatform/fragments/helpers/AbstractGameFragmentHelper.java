/*
 * Runs one game inside a host fragment, which also acts as the provider of every shared service.
 * The constructor builds the local and remote messengers and hands them to the game context.
 * `parseIntentArguments` must then run before `onCreate`, which uses the parsed game id and info
 * to wire network, event-bus, regulation, reality-check and scene handlers. The fragment's start,
 * stop, resume and pause calls are passed on to a `GameActivityDelegate`, the regulation and the
 * reality check. Teardown goes through `clearGameStateSimple` or `clearGameState`, which share one
 * flag so that only the first call does any work. Subclasses supply the network manager, shutdown,
 * dispose and shader cleanup.
 */
package com.bralevo.gameplatform.fragments.helpers;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.casino.client.game.proxy.api.platform.IGameService;
import com.bralevo.casino.gateway.game.messages.GameLimitsResponse;
import com.bralevo.casino.gateway.game.messages.common.ErrorNotification;
import com.bralevo.core.client.api.IOfflineServer;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.gameplatform.CoreManager;
import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.GameSceneManager;
import com.bralevo.gameplatform.GameStateController;
import com.bralevo.gameplatform.IGameFragment;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.context.GameMessengerProvider;
import com.bralevo.gameplatform.event.CloseGameEvent;
import com.bralevo.gameplatform.event.CloseGamePageEvent;
import com.bralevo.gameplatform.event.ClosingGameEvent;
import com.bralevo.gameplatform.event.GameSceneChangedEvent;
import com.bralevo.gameplatform.event.OnGameStartEvent;
import com.bralevo.gameplatform.interfaces.GLThreadExecutor;
import com.bralevo.gameplatform.messengers.MessengerAndroid;
import com.bralevo.gameplatform.messengers.RemoteMessengerAndroid;
import com.bralevo.gameplatform.overlay.GameActivityDelegate;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.gameplatform.reconnection.features.NoMoreConnection.NoMoreConnectionController;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.gameplatform.regulations.common.RegulationListener;
import com.bralevo.gameplatform.regulations.data.event.SendMessageToGameEvent;
import com.bralevo.gameplatform.regulations.feature.realitycheck.IRealityCheck;
import com.bralevo.gameplatform.regulations.feature.realitycheck.RealityCheck;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;
import com.bralevo.gameplatform.sky.SkyErrorNotificationHandler;
import com.bralevo.nativeclient.GameStateManager;
import com.bralevo.nativeclient.TouchController;
import com.bralevo.nativeclient.context.helper.CoreVersion;
import com.bralevo.nativeclient.event.ErrorNotificationHandler;
import com.bralevo.nativeclient.event.HandlerRegistration;
import com.bralevo.nativeclient.event.LoginEventHandler;
import com.bralevo.nativeclient.event.NCEventBus;
import com.bralevo.nativeclient.event.ServerTimeoutEventHandler;
import com.bralevo.nativeclient.games.event.GameMode;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import playn.android.AndroidAssets;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Implementing these four interfaces lets the remote messenger, the game core, the scene manager
 * and the regulation all call back into this one helper.
 */
public abstract class AbstractGameFragmentHelper implements RemoteMessengerAndroid.MessengerCallback, GLThreadExecutor, GameStateController, RegulationListener {

    /**
     * Bundle key read by `parseIntentArguments`; when it is absent it defaults to false, and
     * `setRequestedOrientation` then ignores what the game asks for.
     */
    public static final String SHOULD_HANDLE_ORIENTATION = "should_handle_orientation";

    public static final String GAME_ENGINE_TYPE = "gameEngineType";
    /**
     * Bundle keys for the game id and the parcelable game info; when both are present, the info's
     * game code replaces the plain id.
     */
    public static final String GAME_ID = "gameID";
    public static final String GAME_INFO = "gameInfo";
    public static final String REAL_MODE = "realMode";

    public static final String LOG_TAG = AbstractGameFragmentHelper.class.getSimpleName();
    public static final int LOGIN_REQUEST_CODE = 1;

    protected IGameFragment fragment;

    private CoreVersion coreVersion;

    protected NCNetworkManager networkManager;

    private Platform platform;
    private final ComponentProvider componentProvider;
    private final CoreManager coreManager;
    private final GameContext gameContext;
    protected final GameConfig gameConfig;
    private final AbstractRegulation regulation;
    private final NCEventBus ncEventBus;
    private final EventBus eventBus;
    /**
     * Set by whichever clear method runs first and never reset in this class, so the game state of
     * one helper is cleared only once.
     */
    private final AtomicBoolean isClearState = new AtomicBoolean(false);

    /**
     * Armed in `onCreate` and swapped back to false just before `dispose`, so `dispose` runs at
     * most once even if both clear paths reach it.
     */
    private AtomicBoolean needToDispose = new AtomicBoolean(false);

    protected IMessenger<String> messenger;
    protected GameActivityDelegate activityDelegate;

    /**
     * A separate subscriber object, registered and unregistered beside this helper in `onStart`
     * and `onStop`, that turns a `CloseGamePageEvent` into a back press.
     */
    private Object gamePageEventListener = new CloseGamePageEventListener();

    /**
     * `onResume` finishes the activity when the game is not in real mode and this flag is false.
     */
    private boolean allowPractice;

    private boolean shouldHandleOrientation;

    protected String lang;

    private HandlerRegistration loginHandlerRegistration;

    /**
     * Fed from the delegate's loading observable in `onCreate`; as a `BehaviorSubject` it replays
     * the latest loading value to anyone who subscribes late.
     */
    private BehaviorSubject<Integer> gameLoadingPublishSubject = BehaviorSubject.create();
    /**
     * Only ever completed, never given items, and handed out as a `Completable` that signals the
     * main scene has been reached.
     */
    private BehaviorSubject gameMainSceneLoadedSubject = BehaviorSubject.create();

    private GameSceneManager sceneManager;
    /**
     * Remembered so that `setPlatform` can replay the button state onto a platform that is
     * attached later.
     */
    private boolean lastCloseGamePageVisible;

    protected String gameId;
    protected PlatformGameInfo gameInfo;
    protected RemoteMessengerAndroid<String> remoteMessenger;
    protected Lobby lobby;
    protected boolean realMode;

    /**
     * Registered on the NC event bus in `onCreate` and removed in `onDestroy`; a server timeout is
     * routed to `onDisconnect`.
     */
    private ServerTimeoutEventHandler timeoutEventHandler = new ServerTimeoutEventHandler() {
        @Override
        public void onServerTimeout() {
            onDisconnect();
        }
    };

    /**
     * Shows the lobby's connection-lost dialog over the current activity; it is run only from
     * `onDisconnect`, and only in real mode.
     */
    private Runnable connectionLostDialogRunnable = new Runnable() {
        @Override
        public void run() {
            lobby.getCommonDialogs().showConnectionLostDialog(fragment.getActivity(), null);
        }
    };
    private SkyErrorNotificationHandler skyErrorNotificationHandler;
    private Disposable errorNotificationSubscription;

    private Subscription rightMenuItemsSubscription;
    private boolean hasGameAdvisor;
    private ReconnectionManager reconnectionManager;
    private IRealityCheck realityCheck;

    /**
     * Every service comes from the fragment, which is itself the `ComponentProvider`. The
     * messengers are built here so that `onCreate` can call `remoteMessenger.init`. The remote
     * messenger fills two slots of the `GameMessengerProvider`.
     */
    public AbstractGameFragmentHelper(IGameFragment fragment, CoreVersion coreVersion) {
        this.fragment = fragment;
        this.coreVersion = coreVersion;

        this.componentProvider = fragment;
        this.coreManager = componentProvider.getCoreManager();
        this.gameContext = componentProvider.getGameContext();
        this.gameConfig = componentProvider.getGameConfig();
        this.regulation = componentProvider.getRegulation();
        this.ncEventBus = componentProvider.getNCEventBus();
        this.eventBus = componentProvider.getEventBus();
        this.allowPractice = true;

        messenger = new MessengerAndroid<>(this);
        remoteMessenger = new RemoteMessengerAndroid<>(fragment.getActivity(), this, componentProvider);
        reconnectionManager = NCGamePlatform.get().getLobby().getReconnectionManager(fragment.getActivity());
        gameContext.init(new GameMessengerProvider(messenger, remoteMessenger, remoteMessenger));
    }

    /**
     * Needs non-null fragment arguments. Example: the arguments gameID "a" and a gameInfo with
     * code "b" leave gameId as "b". With no gameInfo, gameId stays "a" and gameInfo stays null.
     */
    public void parseIntentArguments() {
        Bundle args = fragment.getArguments();
        gameId = args.getString(GAME_ID);
        gameInfo = args.getParcelable(GAME_INFO);

        if (gameInfo != null) {
            gameId = gameInfo.getGameCode();
        }
        shouldHandleOrientation = args.getBoolean(SHOULD_HANDLE_ORIENTATION, false);
    }

    /**
     * Call order matters here: `needToDispose` is armed first so that a later clear disposes, and
     * the game info is set before settings, core and delegate are built from it.
     */
    public void onCreate() {
        needToDispose.set(true);
        gameContext.setCurrentGame(gameInfo);
        regulation.setListener(this);

        lobby = NCGamePlatform.get().getLobby();
        // Game settings are loaded from the external asset folder for this gameId, so `gameId`
        // must already be parsed.
        gameConfig.initGameSettings(getExternalAssetsBaseDir(), lobby.getLanguage(true));
        AndroidUtils.changeLocalization(fragment.getActivity(), lobby.getLanguage(false));
        fragment.gameView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        fragment.gameView().requestRender();

        // Switches to the core version given to the constructor; `onCreateCore` later switches
        // again according to the game info.
        coreManager.switchCore(coreVersion);
        remoteMessenger.init(this);

        realMode = lobby.getGameLaunchMode() == GameLaunchMode.REAL_MODE;

        networkManager = getNetworkManager();

        networkManager.getServiceImplementation(IGameService.class);

        activityDelegate = new GameActivityDelegate(
                fragment.getActivity(),
                getParentGameStateController(),
                componentProvider,
                networkManager,
                gameInfo,
                remoteMessenger,
                messenger
        );
        // The delegate's loading values are pushed into the helper's own subject, so callers of
        // `getGameLoadingObservable` can subscribe before the delegate exists.
        activityDelegate.getGameLoadingObservable().subscribe(gameLoadingPublishSubject);

        Logger.i("GameActivity onCreate");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        setGameViewSize();

        ncEventBus.addHandler(ServerTimeoutEventHandler.class, timeoutEventHandler);

        // `closeGame` is given to the scene manager as its callback for closing the game.
        sceneManager = new GameSceneManager(fragment.getActivity(), messenger, remoteMessenger, this::closeGame);

        skyErrorNotificationHandler = new SkyErrorNotificationHandler(lobby, componentProvider, fragment.getActivity(), this);
        ncEventBus.addHandler(ErrorNotificationHandler.class, skyErrorNotificationHandler);
        // The server's error notifications reach the error handlers on the main thread.
        errorNotificationSubscription = networkManager.registerEventHandler(ErrorNotification.class)
                .subscribe(notification -> fragment.getActivity().runOnUiThread(() -> ncEventBus.fire(ErrorNotificationHandler.class,
                        handler -> handler.onError(notification.getData(), notification.isFatal()))));

        Logger.i(LOG_TAG, "OnCreate");

        // Announces the game start once here; `reinitNetwork` posts the same event again when the
        // game moves to real mode.
        eventBus.post(new OnGameStartEvent(gameId));
        // Sound is muted exactly when the lobby reports sound as disabled.
        coreManager.getGameEvents().muteSound(!lobby.isSoundEnabled());

        // Stays false until the observable in `checkRightMenuItems` emits.
        hasGameAdvisor = false;
        checkRightMenuItems();
        // The logged-in flag is set on the game view's GL thread through `runOnGLThread`. The
        // registration is kept so that both clear paths can remove it.
        loginHandlerRegistration = ncEventBus.addHandler(LoginEventHandler.class, token -> {
            runOnGLThread(() -> {
                coreManager.getGameEvents().setCasinoLoggedIn(true);
            });
        });

        // Built with the regulation record's reality-check flag; `onResume` and `onPause` still
        // null-check the result.
        realityCheck = RealityCheck.Provider.getRealityCheck(componentProvider, networkManager, lobby, regulation.getRecord().isRealityCheckEnabled());
        // The cast requires the host activity to be a `LifecycleOwner`; otherwise it throws
        // `ClassCastException`.
        LifecycleObserver noMoreConnectionController = new NoMoreConnectionController(networkManager, componentProvider.getGameContext(), reconnectionManager);
        ((LifecycleOwner) fragment.getActivity()).getLifecycle().addObserver(noMoreConnectionController);
    }

    /**
     * `queueEvent` runs the runnable later on the `GLSurfaceView` render thread, not on the
     * calling thread.
     */
    public void runOnGLThread(Runnable r){
        fragment.gameView().queueEvent(r);
    }

    /**
     * Clears the state with `shouldStayAlive` set to true. It does nothing when neither the parent
     * fragment nor the activity is a `GameStateController`.
     */
    public void closeGame() {
        GameStateController parentGameStateController = getParentGameStateController();
        if (parentGameStateController != null) {
            parentGameStateController.clearGameState(false, false, true);
        }
    }

    /**
     * A parent fragment that is a `GameStateController` wins over the activity; null if neither
     * qualifies.
     */
    private GameStateController getParentGameStateController() {
        return fragment.getParentFragment() instanceof GameStateController
                ? (GameStateController) fragment.getParentFragment()
                : fragment.getActivity() instanceof GameStateController
                ? (GameStateController) fragment.getActivity() : null;
    }

    @Override
    public void autoPlayStarted() {
        gameContext.setAutoPlay(true);
    }

    @Override
    public void autoPlayStopped() {
        gameContext.setAutoPlay(false);
    }

    /**
     * The value is stored before the platform is used, and `platform` must already be set through
     * `setPlatform`.
     */
    @Override
    public void setCloseGamePageButtonState(boolean isVisible) {
        this.lastCloseGamePageVisible = isVisible;
        platform.setCloseGamePageButtonState(isVisible);
    }

    @Override
    public void openExternalImsPage(String urlId, String title) {
        lobby.openImsPage(fragment.getActivity(), title, urlId);
    }

    @Override
    public void hideActivityIndicator() {
        activityDelegate.hideActivityIndicator();
    }

    @Override
    public void setCurrentScene(String sceneName) {
        sceneManager.updateCurrentScene(sceneName);

        // we need to check second time which screen has been opened on paytable,
        // because loading on paytable scene can appears too
        if ("game".equals(sceneName) || ("paytable".equals(sceneName) && platform.isLoadingScreenVisible())) {
            // Example: "game" always qualifies here, while "paytable" qualifies only while the
            // loading screen is still up. `initRegulation` runs on every qualifying call, so the
            // limits action can be sent more than once.
            platform.hideLoadingScreen();
            gameMainSceneLoadedSubject.onCompleted();

            initRegulation();
        }
    }

    @Override
    public void setRequestedOrientation(int orientation) {
        // Requests are dropped unless the launch arguments set the orientation flag.
        if (shouldHandleOrientation) {
            fragment.getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public Observable<Integer> getGameLoadingObservable() {
        return gameLoadingPublishSubject;
    }

    /**
     * Completes the first time `setCurrentScene` reaches the main game scene.
     */
    public Completable getGameMainSceneLoadedCompletable() {
        return gameMainSceneLoadedSubject.toCompletable();
    }

    public void onRemoteMessageClosed(Bundle extras) {
        remoteMessenger.handleMessageClose(extras);
    }

    public void onBonusMessageClosed(int requestId, int buttonId, Bundle extras) {
    }

    /**
     * Both reality-check callbacks use the object made in `onCreate`, so they must not arrive
     * before it.
     */
    public void realityCheckContinueClicked(String dialogId) {
        realityCheck.realityCheckContinueClicked(dialogId);
    }

    public void realityCheckStopClicked(String dialogId) {
        realityCheck.realityCheckStopClicked(dialogId);
    }

    protected DisplayMetrics getDeviceMetrics() {
        // Fills a fresh `DisplayMetrics` from the activity's default display on each call.
        DisplayMetrics outMetrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Called once in `onCreate` and again on each `reinitNetwork` call.
     */
    public abstract NCNetworkManager getNetworkManager();

    /**
     * The base version only asks the game view to lay out again.
     */
    protected void setGameViewSize() {
        fragment.gameView().requestLayout();
    }

    protected abstract void initCoreInterface(Class coreClass);

    protected abstract boolean contextNotRegistered();

    public void onDisconnect() {
        // In demo mode a disconnect shows nothing.
        if (realMode) {
            connectionLostDialogRunnable.run();
        }
    }

    /**
     * The platform is passed to the delegate here too, because `setPlatform` may run before
     * `onCreate` has created the delegate. The static `GameStateManager` marks the game as running
     * with this gameId.
     */
    public void onStart() {
        eventBus.register(this);
        activityDelegate.setPlatform(platform);
        activityDelegate.onActivityStart();
        GameStateManager.setInGame(true);
        GameStateManager.setCurrentGameCode(gameId);

        eventBus.register(gamePageEventListener);

        Logger.i(LOG_TAG, "OnStart");
    }

    /**
     * Undoes the two event-bus registrations from `onStart`, so the `onEvent` methods receive
     * nothing while the fragment is stopped.
     */
    public void onStop() {
        eventBus.unregister(this);
        activityDelegate.onActivityStop();

        eventBus.unregister(gamePageEventListener);

        Logger.i(LOG_TAG, "OnStop");
    }

    public void onResume(Completable gameLoadedCompletable) {
        // `RxBridge` converts the RxJava 1 completable into the form the regulation takes.
        regulation.onResume(RxBridge.create(gameLoadedCompletable));
        Logger.i(LOG_TAG, "OnResume");
        if (!realMode && !allowPractice) {
            fragment.getActivity().finish();
        }

        if (realityCheck != null) {
            realityCheck.activate();
        }

        activityDelegate.onActivityResume();
    }

    public void onPause() {
        if (realityCheck != null) {
            // The finishing flag tells the reality check whether this pause ends the activity.
            realityCheck.deactivate(fragment.getActivity().isFinishing());
        }

        regulation.onPause();

        Logger.i(LOG_TAG, "OnPause");
        activityDelegate.onActivityPause();
    }

    /**
     * In real mode, the game whose code is "gemheat" is marked as waiting for limits until the
     * first `GameLimitsResponse` arrives. An error is only logged and leaves the flag set. The
     * core then switches to real mode and the start event is posted again. In any other mode the
     * network manager goes offline.
     */
    public void reinitNetwork() {
        regulation.updateCurrency();
        if (GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
            if ("gemheat".equals(gameId)) {
                gameContext.setWaitingLimits(true);
                getNetworkManager().registerEventHandler(GameLimitsResponse.class)
                        .firstOrError()
                        .subscribe(new Consumer<GameLimitsResponse>() {
                            @Override
                            public void accept(GameLimitsResponse gameLimitsResponse) {
                                gameContext.setWaitingLimits(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                            }
                        });
            }
            coreManager.getGameEvents().switchGameMode(GameMode.REAL);
            eventBus.post(new OnGameStartEvent(gameId));
        } else {
            getNetworkManager().setOffline(true);
        }
    }

    public boolean hasGameAdvisor() {
        return hasGameAdvisor;
    }

    /**
     * Both the limits action and the menu items depend on the login and launch mode, so they are
     * checked again after a login.
     */
    public void onUserLoggedIn() {
        initRegulation();
        checkRightMenuItems();
    }

    public void preInitCore() {
        lang = lobby.getLanguage(true);
        // When the lobby has no language, the language of the device locale is used instead.
        if (lang == null) {
            lang = fragment.getActivity().getResources().getConfiguration().locale.getLanguage();
        }
    }

    /**
     * Requires a non-null `gameInfo`. In demo mode the lobby balance is set to 100000 in the
     * current currency before it is read back. Example: real mode with IT regulation sends 0 to
     * the game; real mode under other regulations sends the lobby balance; demo sends 100000.
     */
    public void onCreateCore() {
        coreManager.switchCore(gameInfo.isCore2Common40() ? CoreVersion.CORE20_COMMONS40 : CoreVersion.CORE20_COMMONS32);
        coreManager.getCoreHelper().reinitNetworkManager(networkManager, networkManager.getConnector().getResolver());

        activityDelegate.initHandlers();

        fragment.gameView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        GameMode gameMode;
        GameLaunchMode launchMode = lobby.getGameLaunchMode();
        if (GameLaunchMode.REAL_MODE == launchMode) {
            gameMode = GameMode.REAL;
        } else {
            gameMode = GameMode.DEMO;
        }
        coreManager.getGameEvents().switchGameMode(gameMode);

        long balance;
        if (GameLaunchMode.REAL_MODE != launchMode) {
            lobby.setGameBalance(lobby.getCurrencyCode(), 100000L);
            regulation.updateCurrency();
        }

        if (GameLaunchMode.REAL_MODE == launchMode && regulation.getType() == RegulationType.IT) {
            balance = 0;
        } else {
            balance = lobby.getGameBalance();
        }

        coreManager.getGameEvents().setGameBalance(balance);
    }

    public boolean handleBackButton() {
        // Returns whether the scene manager consumed the back press.
        return sceneManager.handleBackButton();
    }

    public boolean isBackButtonEnabled() {
        return activityDelegate.isBackButtonEnabled();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the lobby language again on every configuration change.
        AndroidUtils.changeLocalization(fragment.getActivity(), lobby.getLanguage(false));
    }

    public void onDestroy() {
        // `clearGameStateSimple` does nothing if `clearGameState` already ran. Touch, which the
        // clear paths disable, is enabled again here. The advisor subscriptions are dropped and
        // the remote messenger is released.
        activityDelegate.onActivityDestroy();
        regulation.onDestroy();
        clearGameStateSimple();

        ncEventBus.removeHandler(timeoutEventHandler);
        ncEventBus.removeHandler(skyErrorNotificationHandler);
        errorNotificationSubscription.dispose();

        Logger.i(LOG_TAG, "OnDestroy");

        TouchController.setEnabled(true);
        unsubscribeGameAdvisor();
        remoteMessenger.release();
    }

    protected abstract void shutdown();

    protected abstract void dispose();

    /**
     * May be called before or after `onCreate`; the delegate is updated only if it already exists,
     * and the last stored close-button state is replayed.
     */
    public void setPlatform(Platform platform) {
        this.platform = platform;
        if (activityDelegate != null) {
            activityDelegate.setPlatform(platform);
        }
        platform.setCloseGamePageButtonState(lastCloseGamePageVisible);
    }

    protected abstract void clearPlayNShaders();

    /**
     * Method clear current game state, and unregister all game handlers. It will be executed on
     * a separate shutdown thread.
     */
    public void clearGameStateSimple() {
        Logger.d("CLEAR", "clearGameState");

        // Shares the guard with `clearGameState`, so whichever runs first wins and the other
        // returns at once.
        if (isClearState.getAndSet(true)) {
            return;
        }

        TouchController.setEnabled(false);
        // The teardown runs on a new thread. It sends a logout message, detaches interceptor and
        // handlers, pauses the view, shuts down, disposes at most once, and finally installs an
        // offline server.
        Thread shutdown = new Thread(new Runnable() {
            @Override
            public void run() {
                messenger.request("{\"classifier\":\"GameLogoutRequest\"}", null);

                networkManager.setRequestInterceptor(null);

                coreManager.getGameEvents().resetGame();
                messenger.initHandler(null);

                clearGLShaders();

                networkManager.clearAllHandlers();
                platform.notifyGameExit(gameId);
                loginHandlerRegistration.removeHandler();
                fragment.gameView().onPause();
                shutdown();

                if (needToDispose.getAndSet(false)) {
                    dispose();
                }

                regulation.setListener(null);
                // reset game settings
                gameConfig.resetGameSettings();
                networkManager.setGameThreadExecutor(null);

                // From here on, every request gets an empty list of responses.
                networkManager.setOfflineServer(new IOfflineServer() {
                    @Override
                    public List<ResponseMessage> onRequest(RequestMessage requestMessage) {
                        return Collections.emptyList();
                    }
                });
            }
        });
        shutdown.setName("GLThread Shutdown");
        shutdown.start();
    }

    @Override
    public String getCurrentGameCode() {
        return gameContext.getCurrentGameCode();
    }

    @Override
    public PlatformGameInfo getCurrentGame() {
        return gameInfo;
    }

    @Override
    public void clearGameState(boolean switchCore, final boolean logout, final boolean shouldStayAlive) {
        Logger.d("CLEAR", "clearGameState");

        if (isClearState.getAndSet(true)) {
            return;
        }

        TouchController.setEnabled(false);
        messenger.request("{\"classifier\":\"GameLogoutRequest\"}", null);
        fragment.gameView().queueEvent(new Runnable() {
            @Override
            public void run() {
                coreManager.getGameEvents().resetGame();
                if (GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
                    // Logout is tried only in real mode when asked for; any exception is logged
                    // and the teardown goes on.
                    try {
                        if (logout) {
                            // This code runs on the GL thread, so the activity indicator is posted
                            // to the UI thread.
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activityDelegate.showActivityIndicator();
                                }
                            });
                            lobby.logout();
                        }
                    } catch (Exception e) {
                        Logger.i("Tried to log out, but networkManager is offline");
                    }
                }

                if (!shouldStayAlive) {
                    coreManager.getCoreHelper().resume();
                }

                messenger.initHandler(null);

                clearGLShaders();

                networkManager.clearAllHandlers();
                platform.notifyGameExit(gameId);
                loginHandlerRegistration.removeHandler();

                shutdown();

                // `dispose` is posted to the UI thread and guarded by `needToDispose`, so it runs
                // at most once across both clear paths.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (needToDispose.getAndSet(false)) {
                            dispose();
                        }
                    }
                });

                networkManager.setRequestInterceptor(null);
                networkManager.setGameThreadExecutor(null);

                networkManager.setOfflineServer(new IOfflineServer() {
                    @Override
                    public List<ResponseMessage> onRequest(RequestMessage requestMessage) {
                        return Collections.emptyList();
                    }
                });

                regulation.setListener(null);
                unsubscribeGameAdvisor();
                // reset game settings
                gameConfig.resetGameSettings();
            }
        });
    }

    public boolean useExternalAssets() {
        return true;
    }

    /**
     * Resolves the asset folder for the current gameId through the games facade.
     */
    public String getExternalAssetsBaseDir() {
        return NCGamePlatform.get().getGamesFacade().getGameAssetsDir(gameId).getAbsolutePath();
    }

    /**
     * Continuous rendering is forced while `clearPlayNShaders` runs. Afterwards the view redraws
     * only on request.
     */
    private void clearGLShaders() {
        Logger.i(LOG_TAG, "Clear Shaders");
        fragment.gameView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        clearPlayNShaders();
        fragment.gameView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public AndroidAssets.BitmapOptionsAdjuster getBitmapOptionsAdjuster() {
        return new AndroidAssets.BitmapOptionsAdjuster() {

            @Override
            public void adjustOptions(String path, AndroidAssets.BitmapOptions options) {
                if (path.contains(".jpg")) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
            }
        };
    }

    @Override
    public void exitToLobby() {
        closeGame();
    }

    public IMessenger<String> getMessenger() {
        return messenger;
    }

    /**
     * The `onEvent` methods are called by greenrobot `EventBus` only between `onStart` and
     * `onStop`, while this helper is registered.
     */
    public void onEvent(SendMessageToGameEvent event) {
        messenger.request(event.getMsg(), null);
    }

    public void onEvent(ClosingGameEvent event) {
        clearGameState(false, false, false);
    }

    public void onEvent(CloseGameEvent event) {
        closeGame();
    }

    /**
     * Jackpots are fired each time the main game scene is reached in real mode.
     */
    public void onEvent(GameSceneChangedEvent event) {
        if ("game".equals(event.getGameScene()) && lobby.getGameLaunchMode() == GameLaunchMode.REAL_MODE) {
            networkManager.getConnector().fireLatestJackpots();
        }
    }

    /**
     * If the show-limits action fails, the game is closed.
     */
    private void initRegulation() {
        // Show limits only for non-table games in real mode
        if (!gameConfig.getSettings().isTableGame() && GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
            regulation.sendAction(RegulationAction.SHOW_LIMITS, new RegulationCallback() {
                @Override
                public void onFail() {
                    closeGame();
                }
            });
        }
    }

    /**
     * Example for the advisor check: an advisor with no multi-play running gives true; an advisor
     * while multi-play runs gives false. On any error both menu items are hidden. The old
     * composite subscription is dropped before the new one is stored, so calls from `onCreate` and
     * `onUserLoggedIn` do not pile up.
     */
    private void checkRightMenuItems() {
        Observable<Boolean> gameAdvisorObservable = Observable.combineLatest(lobby.hasGameAdvisor(gameId).toObservable(),
                lobby.isMultiPlayRunned(),
                (hasAdvisor, isMultiPlayRunning) -> {
                    return hasAdvisor && !isMultiPlayRunning;
                }
        )
                .observeOn(AndroidSchedulers.mainThread());

        Subscription gameAdvisorSubscription = gameAdvisorObservable.subscribe(hasGameAdvisor -> {
            this.hasGameAdvisor = hasGameAdvisor;
            activityDelegate.setGameAdvisorVisible(hasGameAdvisor);
        }, throwable -> {
            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
            this.hasGameAdvisor = false;
            activityDelegate.setGameAdvisorVisible(false);
        });

        Subscription inGameLobbySubscription = lobby.hasInGameLobby()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasInGameLobby -> {
                    activityDelegate.setInGameLobbyVisible(hasInGameLobby &&
                            GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()
                    );
                }, throwable -> {
                    activityDelegate.setInGameLobbyVisible(false);
                });

        unsubscribeGameAdvisor();
        rightMenuItemsSubscription = new CompositeSubscription(gameAdvisorSubscription, inGameLobbySubscription);
    }

    private void unsubscribeGameAdvisor() {
        // Safe to call before any subscription exists or after it has already ended.
        if (rightMenuItemsSubscription != null && !rightMenuItemsSubscription.isUnsubscribed()) {
            rightMenuItemsSubscription.unsubscribe();
        }
    }

    public boolean isSupportBothScreenOrientations() {
        // True only for the "both" orientation setting.
        return gameConfig.getSettings().getOrientation() == GameConfig.Orientation.both;
    }

    /**
     * Maps portrait to sensor portrait and both to sensor. Any other setting keeps the default,
     * sensor landscape.
     */
    private int getGameSupportedOrientation() {
        GameConfig.Orientation orientation = gameConfig.getSettings().getOrientation();
        int result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        switch (orientation) {
            case portrait:
                result = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case both:
                result = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
        return result;
    }

    /**
     * An inner class, so it can reach `sceneManager`. It is registered as its own subscriber and
     * treats the close-page event as a back press.
     */
    public class CloseGamePageEventListener {

        @SuppressWarnings("unused")
        public void onEvent(CloseGamePageEvent event) {
            sceneManager.handleBackButton();
        }
    }
}
