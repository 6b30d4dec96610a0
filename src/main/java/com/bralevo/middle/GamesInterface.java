/*
 * Exposes the lobby's middle layer to game code by implementing GamesLobbyInterface. The
 * constructor copies most collaborators out of MiddleLayer once, and most methods then forward to
 * those collaborators or to the Lobby for screens, dialogs and views. Configuration is read from
 * the repository on every call rather than cached, so each answer reflects the config loaded at
 * that moment. RxJava 2 sources from the services are passed through RxBridge.create to produce
 * the rx.Observable and rx.Single types the interface returns. Callers can use the methods in any
 * order, except that onReturnFromGame bundles several refresh steps in a fixed sequence.
 */
package com.bralevo.middle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.game.web.Html5HtcmdUrlAdapter;
import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.gameplatform.reconnection.NgmReconnectionManagerImpl;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.features.krise.KRiseHelper;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.gameadvisor.GameAdvisorManager;
import com.bralevo.middle.model.config.CommandParamsMapping;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.userservice.BrokenGamesInfo;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamePreferences;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;
import com.bralevo.unified.commons.IRegulationManager;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.analytics.SimpleAnalytics;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.italy.ItalyDialogs;
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs;
import com.bralevo.unified.commons.dialogs.spain.SpainDialogs;
import com.bralevo.unified.commons.game.GameRegulationConfig;
import com.bralevo.unified.commons.game.GameTour;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager;
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel;
import com.bralevo.unified.commons.game.user.UserGameService;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.INotificationPanel;
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.CurrencyFormat;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.RegulationType;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.utils.FeatureHelper;
import com.bralevo.utils.Utils;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Single;

public class GamesInterface implements GamesLobbyInterface {
    /**
     * Content-style key passed to getContentStyle in showShareDialog to find the URL of the share
     * dialog's image.
     */
    public static final String DIALOG_IMAGE = "imageview:dialog_image";

    private final Repository repository;
    private final MultiDomain multiDomain;
    private final GamesRepository gamesRepository;
    private final Network network;
    private final Settings settings;
    private final GameLayer gameLayer;
    private final UserService userService;
    private final Context context;
    private final Lobby lobby;
    private final MiddleLayer middleLayer;
    private final UmsService umsService;
    private final GameAdvisorManager gameAdvisorManager;
    /**
     * Single lock-screen instance built in the constructor and returned by getGameLockScreen, so
     * every caller shares it.
     */
    private final GameLockScreen gameLockScreen;

    /**
     * Most fields are read from middleLayer here, once. Several methods below still call
     * middleLayer getters on each use. The context is kept for language lookup and resource reads.
     */
    public GamesInterface(Context context, MiddleLayer middleLayer, Lobby lobby) {
        this.context = context;
        this.repository = middleLayer.getRepository();
        this.multiDomain = middleLayer.getMultiDomain();
        this.gamesRepository = middleLayer.getGamesRepository();
        this.network = middleLayer.getNetwork();
        this.settings = middleLayer.getSettings();
        this.gameLayer = middleLayer.getGameLayer();
        this.userService = middleLayer.getUserService();
        this.umsService = middleLayer.getUmsService();
        this.gameAdvisorManager = middleLayer.getGameAdvisorManager();
        this.lobby = lobby;
        this.middleLayer = middleLayer;
        // The anonymous implementation holds no state of its own. Both methods fetch the
        // regulation config's GameLockScreen on every call, so a config change takes effect on the
        // next check.
        this.gameLockScreen = new GameLockScreen() {
            @Override
            public boolean isGameLocked(String gameCode) {
                com.bralevo.middle.model.config.GameLockScreen gameLockScreen = GamesInterface.this.repository.getRegulationConfig().getGameLockScreen();
                // A game counts as locked only when the lock config exists, is enabled and lists
                // the code. A missing config therefore means nothing is locked.
                return gameLockScreen != null &&
                        gameLockScreen.isEnabled() &&
                        gameLockScreen.isGameLocked(gameCode);
            }

            @Override
            public boolean validatePassword(String password) {
                com.bralevo.middle.model.config.GameLockScreen gameLockScreen = GamesInterface.this.repository.getRegulationConfig().getGameLockScreen();
                // The password check looks only at whether the config exists, not at isEnabled.
                // The comparison is an exact, case-sensitive String.equals against the configured
                // password, and a missing config always yields false.
                return gameLockScreen != null &&
                        gameLockScreen.getPassword().equals(password);
            }
        };

    }

    @Override
    public boolean isConfigurationValid() {
        // The configuration counts as valid exactly when the middle layer says it needs no
        // validation.
        return !middleLayer.needValidation();
    }

    @Override
    public UserInfo getUserInfo() {
        return repository.getUserInfo();
    }

    @Override
    public Observable<UserState> getUserStateObservable() {
        // RxBridge.create turns the service's RxJava 2 stream into the rx.Observable type that the
        // interface declares. The same bridging is applied to every RxJava 2 source in this class.
        return RxBridge.create(userService.getUserStateObservable());
    }

    @Override
    public Observable<LoginEvent> getLoginEventObservable() {
        return RxBridge.create(middleLayer.getUserService().getLoginEventObservable());
    }

    @Override
    public Observable<BalanceState> getGameBalanceStateObservable() {
        return RxBridge.create(userService.getGameBalanceStateObservable());
    }

    @Override
    public void getRealGameBalance() {
        // Returns nothing to the caller. It only asks the user service to fetch the real balance.
        userService.getRealGameBalance();
    }

    @Override
    public String getLanguage() {
        // Resolves the current localized language through the language manager, using the stored
        // context, and returns its ISO code. getDefaultLanguage instead reads the regulation
        // config's default.
        return middleLayer.getLanguageManager().getLocalizedLanguage(context).getIsoCode();
    }

    @Override
    public String getDefaultLanguage() {
        return repository.getRegulationConfig().getDefaultLanguage();
    }

    @Override
    public String getCurrencySign() {
        // The currency sign is looked up by the currency id of the user's current balance.
        String currencyId = repository.getUserInfo().getBalanceInfo().getCurrencyId();
        return repository.getCurrencyConfig().getCurrencySign(currencyId);
    }

    @Override
    public String getFlowId() {
        return middleLayer.getUserService().getFlowId();
    }

    @Override
    public String formatMoney(double amount) {
        // The amount is converted to hundredths by rounding to the nearest, so 12.5 becomes 1250
        // and 1.239 becomes 124. Values beyond the long range clamp to Long.MAX_VALUE or
        // Long.MIN_VALUE.
        return userService.formatMoney(Math.round(amount * 100));
    }

    @Override
    public CurrencyFormat getCurrencyFormat() {
        String currencyCode = repository.getUserInfo().getBalanceInfo().getCurrencyId();
        // TextUtils.isEmpty covers both null and "". When the balance has no currency id, for
        // example before a balance is known, the currency code comes from the format that matches
        // the app language. The final format is then looked up by that currency code.
        if (TextUtils.isEmpty(currencyCode))
            currencyCode = repository.getCurrencyConfig().getFormatByLanguageCode(Utils.getLanguage(context, repository)).getCurrencyCode();
        return repository.getCurrencyConfig().getFormatByCurrencyCode(currencyCode);
    }

    @Override
    public void logout() {
        middleLayer.getUserService().logout();
    }

    @Override
    public void showLogin(Activity activity, int backRequestCode, String gameId) {
        // With no connection, the login screen is not opened. Instead a no-internet dialog is
        // shown with request id 1, and backRequestCode and gameId are not used.
        if (!AndroidUtils.hasConnection(activity))
            getCommonDialogs().builder().message(I18N.get("LOBBY_NO_INTERNET_MESSAGE")).requestId(1).show(activity);
        else
            lobby.openLogin(activity, backRequestCode, gameId);
    }

    @Override
    public void showBlockedGameDialog(FragmentManager fragmentManager) {
        lobby.showBlockedGameDialog(fragmentManager);
    }

    @Override
    public void showShareDialog(Activity activity) {
        // When sharing is disabled this method does nothing. Otherwise the dialog image URL comes
        // from the "popup_shared:share_dialog" style's DIALOG_IMAGE content.
        if (repository.getFeatureConfig().isShareEnabled()){
            Style style = middleLayer.getRepository().getCommonStyles().getConfigStyle("popup_shared:share_dialog");
            getCommonDialogs().showShareDialog(activity, style.getContentStyle(DIALOG_IMAGE).getUrl());
        }
    }

    @Override
    public void shareApplication(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The share path is inserted into the localized invite template with String.format, and
        // the result is parsed as HTML into a Spanned.
        Spanned content   = Html.fromHtml(String.format(I18N.get("SHARE_DIALOG_INVITE_MESSAGE"), middleLayer.getRepository().getDefaultUrlsConfig().getSharePath()));
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/html");
        // The context parameter, not the field, starts the chooser. The chooser's title is the
        // localized invite title.
        context.startActivity(Intent.createChooser(sendIntent, I18N.get("SHARE_DIALOG_INVITE_TITTLE")));
    }

    @Override
    public NCNetworkManager getNetworkManager() {
        return network.getNetworkManager();
    }

    @Override
    public NCNetworkManager getOfflineNetworkManager() {
        return network.getOfflineNetworkManager();
    }

    @Override
    public String getAssetsServerUrl(String gameCode, int loadEngineType) {
        // The URL is the multi-domain-processed games CDN base, then "/", then the engine version
        // of this game. For example, base "b" and version "v" give "b/v".
        return multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getGamesCdn()) + "/" + repository.getGameVersionsConfig().getGameEngineVersion(gameCode, loadEngineType);
    }

    @Override
    public String getGameVersionById(String gameCode, int engineType) {
        return repository.getGameVersionsConfig().getGameEngineVersion(gameCode, engineType);
    }

    @Override
    public void openDepositPage(Context context) {
        lobby.openDeposit(context);
    }

    @Override
    public void openDepositPage(Context context, boolean submenuSupported) {
        lobby.openDeposit(context, submenuSupported);
    }

    @Override
    public void openImsPage(Context context, String title, String urlType) {
        lobby.openImsPage(context, title, urlType);
    }

    @Override
    public void openImsPage(Context context, String urlType) {
        lobby.openImsPage(context, urlType);
    }

    @Override
    public void openImsPageWithCallback(Activity activity, String title, String urlType, int requestCode) {
        lobby.openImsPageWithCallback(activity, title, urlType, requestCode);
    }

    @Override
    public void openUrl(Context context, String title, String url) {
        // An empty Bundle is passed so the lobby always receives a non-null bundle from this
        // overload.
        lobby.openUrl(context, title, url, new Bundle());
    }

    @Override
    public void openUrl(Context context, ExternalPageParams params) {
        lobby.openUrl(context, params);
    }

    @Override
    public void openUrl(Context context, String title, String url, Bundle bundle) {
        lobby.openUrl(context, title, url, bundle);
    }

    @Override
    public void openSampleUrl(Context context, String title, String url) {
        lobby.openSampleUrl(context, title, url);
    }

    @Override
    public void openSubmenu(Context context, String parentId, boolean noDeposit) {
        lobby.openSubmenu(context, parentId, noDeposit);
    }

    @Override
    public void openChat(Activity context) {
        lobby.openChat(context);
    }

    @Override
    public void openGameHistory(Context context, String gameCode) {
        lobby.openGameHistory(context, gameCode);
    }

    @Override
    public void onGameDispose(String gameCode) {
        // Disposal only evicts this game's entry from the game advisor cache.
        gameAdvisorManager.removeFromCache(gameCode);
    }

    @Override
    public void onReturnFromGame() {
        // The refresh steps run in order: trigger a connection check (subscribed without handlers,
        // so its result is ignored), re-subscribe the network, request the real balance, then zero
        // the table balance.
        network.checkNetworkConnection().subscribe();
        network.reSubscribe();
        getRealGameBalance();
        // The table balance is reset to 0 after a game ends, whatever value the game left behind.
        repository.getUserInfo().getBalanceInfo().setTableBalance(0l);
    }

    @Override
    public void launchGame(Activity activity, LaunchGameParams params) {
        gameLayer.startGame(activity, params);
    }

    @Override
    public void switchGame(Activity activity, LaunchGameParams params) {
        gameLayer.switchGame(activity, params);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        settings.setSoundEnabled(enabled);
    }

    @Override
    public boolean isSoundEnabled() {
        return settings.isSoundEnabled();
    }

    @Override
    public void setLeftHanded(boolean isLeftHanded) {
        settings.setLeftHanded(isLeftHanded);
    }

    @Override
    public boolean isLeftHanded() {
        return settings.isLeftHanded();
    }

    @Override
    public boolean hasServerTimeSetting() {
        // Reports whether the server-time option is available at all. isServerTimeEnabled reports
        // whether it is actually on.
        return FeatureHelper.isSystemTimeEnabled(repository);
    }

    @Override
    public void setServerTimeEnabled(boolean enabled) {
        settings.setServerTimeEnabled(enabled);
    }

    @Override
    public boolean isServerTimeEnabled() {
        // Server time counts as on only when both the user's setting and the regulation config
        // enable it. Either one being off gives false.
        return settings.isServerTimeEnabled() && middleLayer.getRepository().getRegulationConfig().isServerTimeEnabled();
    }

    @Override
    public boolean isClockEnable() {
        return repository.getRegulationConfig().isGameClockEnable();
    }

    @Override
    public Single<Long> getServerTimeOffset() {
        return RxBridge.create(umsService.getServerTimeOffset());
    }

    @Override
    public Single<Long> getServerTimeLoginOffset() {
        return RxBridge.create(umsService.getServerTimeLoginOffset());
    }

    @Override
    public Single<Boolean> hasGameAdvisor(String gameCode) {
        return gameAdvisorManager.hasGameAdvisorData(gameCode);
    }

    @Override
    public Single<Boolean> hasInGameLobby() {
        // The feature flag is read when this method is called and wrapped in Single.just, so
        // subscribers get that snapshot even if they subscribe after the config changes.
        return RxBridge.create(io.reactivex.Single.just(repository.getFeatureConfig().isInGameLobbyEnabled()));
    }

    @Override
    public Observable<Boolean> isMultiPlayRunned() {
        // No RxBridge here, because the multiple-games manager already returns an rx.Observable.
        return middleLayer.getGameLayer().getMultipleGamesManager().isMultiGameStarted();
    }

    @Override
    public boolean shouldShowGameAdvisorOnExit() {
        // The advisor is offered on exit unless the settings mark it as temporarily hidden.
        return !settings.isGameAdvisorTemporaryHidden();
    }

    @Override
    public void showGameAdvisor(String gameCode, Activity activity, int requestCode, Bundle extras) {
        lobby.openGameAdvisor(activity, requestCode, gameCode, extras);
    }

    @Override
    public void showInGameLobby(Activity activity, int requestCode, String gameCode) {
        lobby.openInGameLobby(activity, requestCode, gameCode);
    }

    @Override
    public RegulationType getRegulationType() {
        return middleLayer.getRepository().getRegulationConfig().getType();
    }

    @Override
    public <LS extends View & IGameLoadingScreenView> LS createGameLoadingScreen(Context context, ViewGroup parent, String gameId) {
        // The repository's watermark flag is added to the caller's arguments for the loading
        // screen.
        return lobby.createGameLoadingScreen(context, parent, gameId, repository.isWatermarkOnLoadingScreenEnabled());
    }

    @Override
    public QuickGameSwitch createQuickGameSwitch(Context context, ViewGroup parent) {
        // Returns null when quick game switching is disabled, so callers must handle a missing
        // switcher.
        return middleLayer.getRepository().getFeatureConfig().isQuickGameSwitchingEnabled() ? lobby.createQuickGameSwitch(context, parent) : null;
    }

    @Override
    public ReconnectionManager getReconnectionManager() {
        // Every call wraps the middle layer's reconnection manager in a new
        // NgmReconnectionManagerImpl. Callers that need one shared instance must keep the returned
        // object.
        return new NgmReconnectionManagerImpl(middleLayer.getReconnectionManager());
    }

    @Override
    public boolean isGameInstalled(String gameCode) {
        GameInfo gameInfo = gamesRepository.getGame(gameCode);
        // An unknown game code yields false without asking the game layer. A known game is
        // installed only when the game layer reports GameState.Installed.
        return gameInfo != null && gameLayer.getGameState(gameInfo) == GameState.Installed;
    }

    @Override
    public boolean isGameExists(String gameCode) {
        // Only checks that the repository knows the code, whatever its download state.
        return gamesRepository.getGame(gameCode) != null;
    }

    @Override
    public IWindowSessionManager getWindowSessionManager() {
        return middleLayer.getWindowSessionManager();
    }

    @Override
    public WaitingMessagesManager getWaitingMessagesManager() {
        return middleLayer.getWaitingMessagesManager();
    }

    @Override
    public Single<String> getUrl(UrlType urlType) {
        return RxBridge.create(middleLayer.getUrls().getUrl(urlType));
    }

    @Override
    public Single<String> getUrl(String urlType, String gameCode) {
        // Only the "game_code" template parameter is filled in. The overload below passes extra
        // query-style params separately from the template params.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_code", gameCode);
        return RxBridge.create(middleLayer.getUrls().getUrl(urlType, params));
    }

    @Override
    public Single<String> getUrl(String urlType, String gameCode, Map<String, String> params) {
        HashMap<String, String> templateParams = new HashMap<>();
        templateParams.put("game_code", gameCode);
        return RxBridge.create(middleLayer.getUrls().getUrl(urlType, templateParams, params));
    }

    @Override
    public CommonDialogs getCommonDialogs() {
        return lobby.getCommonDialogs();
    }

    @Override
    public ItalyDialogs getItalyDialogs() {
        return lobby.getItalyDialogs();
    }

    @Override
    public SpainDialogs getSpainDialogs() {
        return lobby.getSpainDialogs();
    }

    @Override
    public RealityCheckDialogs getRealityCheckDialogs() {
        return lobby.getRealityCheckDialogs();
    }

    @Override
    public LoginPopupsManager getLoginPopupManager() {
        return null;
    }

    @Override
    public IRegulationManager getRegulationManager() {
        return middleLayer.getRegulationManager();
    }

    @Override
    public MultipleGamesWheel createMultipleGamesWheel(Context context, ViewGroup parent, boolean handRight) {
        return lobby.createMultipleGamesWheel(context, parent, handRight);
    }

    @Override
    public MultipleGamesManager getMultipleGamesManager() {
        return middleLayer.getGameLayer().getMultipleGamesManager();
    }

    @Override
    public SimpleAnalytics getAnalytics() {
        return middleLayer.getAnalytics();
    }

    @Override
    public HtcmdUrlAdapter getGameHtcmdUrlAdapter(int engineType) {
        // Only engine types 3 and 4 get an adapter, built from the custom HTML command config. Any
        // other engine type returns null. Each call creates a new adapter.
        HtcmdUrlAdapter htcmdUrlAdapter = null;
        switch (engineType) {
            case 3:
            case 4:
                htcmdUrlAdapter = new Html5HtcmdUrlAdapter(repository.getCustomHtmlCmdConfig());
                break;
        }

        return htcmdUrlAdapter;
    }

    @Override
    public HtcmdCommandParamsData getHtcmdCommandParamsData() {
        CommandParamsMapping commandParamsMapping = repository.getCommandParamsMapping();
        // Returns null when no command-params mapping is configured.
        return commandParamsMapping != null ? commandParamsMapping.getHtcmdCommandParamsData() : null;
    }

    @Override
    public GamesLobbyInterface.GameLockScreen getGameLockScreen() {
        return gameLockScreen;
    }

    @Override
    public String getLicenseeName() {
        // Reads the licensee name from the lobby repository, not from the repository field used
        // elsewhere in this class.
        return middleLayer.getLobbyRepository().getRegulationConfig().getLicenseeName();
    }

    @Override
    public GameRegulationConfig getGameConfig() {
        // A new config object is built on every call. Only the local-time, user-name and
        // close-FSB-button flags are copied from the regulation config, and all other fields keep
        // their defaults.
        GameRegulationConfig config = new GameRegulationConfig();
        config.setShowLocalTime(repository.getRegulationConfig().showLocalTime());
        config.setShowUserName(repository.getRegulationConfig().showUserName());
        config.setCloseFsbButtonEnabled(repository.getRegulationConfig().isCloseFsbButtonEnabled());

        return config;
    }

    @Override
    public boolean isHtmlGamePageTimeoutDisabled() {
        return repository.getFeatureConfig().isHtmlGamePageTimeoutDisabled();
    }

    @Override
    public boolean isJsInterfaceEnabled() {
        return repository.getFeatureConfig().isJsInterfaceEnabled();
    }

    @Override
    public void openGameInfo(Context context, String gameId) {
        lobby.openGameInfo(context, gameId);
    }

    @Override
    public GameTour getGameTour() {
        return middleLayer.getGameTour();
    }

    @Override
    public Observable<String> getGamesDownloadStateObservable() {
        // Each state change event is mapped to the same constant string, so the event's content is
        // dropped. Subscribers can rely only on when an emission arrives, one per game-layer state
        // change.
        return RxBridge.create(middleLayer.getGameLayer().getGameStateObservable().map(new Function<GameLayer.StateChangedEvent, String>() {
            @Override
            public String apply(GameLayer.StateChangedEvent stateChangedEvent) {
                return "";
            }
        }));
    }

    @Override
    public void removeGame(String gameCode) {
        GameInfo game = gamesRepository.getGame(gameCode);
        // An unknown game code is ignored without error.
        if(game != null)
            gameLayer.removeGame(game);
    }

    @Override
    public IMSEngagementMessagesManager getToasterMessageManager() {
        return middleLayer.getToasterMessagesManager();
    }

    @Override
    public LobbyGameInfo getLobbyGameInfo(String gameId) {
        return gamesRepository.getLobbyGame(gameId);
    }

    @Override
    public void openGameInfo(Context context, String gameCode, int numberOfOpenedGames) {
        lobby.openGameInfo(context, gameCode, numberOfOpenedGames);
    }

    @Override
    public <T extends Fragment, GameMenuCommunicator> void showGameMenu(T dialog) {
        lobby.showGameMenu(dialog);
    }

    @Override
    public void showDebugWindow(FragmentManager fragmentManager) {
        lobby.showDebugWindow(fragmentManager);
    }

    @Override
    public void hideGameMenu(FragmentManager fragmentManager) {
        lobby.hideGameMenu(fragmentManager);
    }

    @Override
    public INotificationPanel getFreeSpinsNotificationView(Context context, ViewGroup parent) {
        return lobby.getFreeSpinsNotificationView(context, parent);
    }

    @Override
    public INotificationPanel getGoldenChipsNotificationView(Context context, ViewGroup parent) {
        return lobby.getGoldenChipsNotificationView(context, parent);
    }

    @Override
    public INotificationPanel getNotificationView(Context context, ViewGroup parent) {
        return lobby.getNotificationView(context, parent);
    }

    @Override
    public View getMenuAlertView(Activity activity, ViewGroup parent) {
        return lobby.getMenuAlertView(activity, parent);
    }

    @Override
    public IGameRegulationsPanel getGameRegulationsPanel(Context context) {
        return lobby.getGameRegulationsPanel(context);
    }

    @Override
    public IClockWidget getClockWidget(Context context) {
        return lobby.getClockWidget(context);
    }

    @Override
    public ILoginTimerPanel getLoginTimerPanel(ViewGroup rootView) {
        return lobby.getLoginTimerPanel(rootView);
    }

    @Override
    public long getSessionStartTime() {
        return middleLayer.getUserService().getLastUserSessionStartTime();
    }

    @Override
    public boolean isLoginTimerEnabled() {
        return repository.getRegulationConfig().isLoginTimerEnabled();
    }

    @Override
    public boolean isSessionTimerEnabled() {
        return middleLayer.getRepository().getRegulationConfig().isSessionTimerEnabled();
    }

    @Override
    public boolean isSslIgnoreEnabled() {
        return repository.getFeatureConfig().isIgnoreSslErrors();
    }

    @Override
    public boolean isDemoModeLoggedInEnabled() {
        return repository.getFeatureConfig().isDemoModeLoggedInEnabled();
    }

    @Override
    public IMSEngagementMessagesManager getPopupMessageManager() {
        return middleLayer.getPopupMessagesManager();
    }

    @Override
    public GamePreferences getGamePreferences() {
        return middleLayer.getGamePreferences();
    }

    @Override
    public boolean isShowFreeSpinsOnGameLaunch() {
        return middleLayer.getRepository().getFeatureConfig().isShowFreeSpinsOnGameLaunch();
    }

    @Override
    public boolean isRealMode() {
        // Real-money versus demo mode is owned by the user game service. setGameMode changes it
        // and gameModeObservable reports the changes.
        return middleLayer.getUserGameService().isRealMode();
    }

    @Override
    public void setGameMode(boolean isRealMode) {
        middleLayer.getUserGameService().setGameMode(isRealMode);
    }

    @Override
    public Observable<Boolean> gameModeObservable() {
        return RxBridge.create(middleLayer.getUserGameService().gameModeObservable());
    }

    @Override
    public Maybe<BrokenGamesInfo> krisePendingGames() {
        // The Maybe comes straight from KRiseHelper for this middle layer and is not bridged,
        // since the interface declares an RxJava 2 Maybe.
        return KRiseHelper.Companion.getKRisePendingGames(middleLayer);
    }

    @Override
    public String getDateFormat() {
        // PT regulation shows seconds, so 14:05:09 under "HH:mm:ss", while every other type gives
        // 14:05 under "HH:mm".
        return RegulationType.PT.equals(middleLayer.getRepository().getRegulationConfig().getType()) ? "HH:mm:ss" : "HH:mm";
    }

    @Override
    public boolean isInGameClockEnabled() {
        // Calling equals on the PT constant means a null regulation type counts as not PT, so the
        // in-game clock stays enabled in that case.
        return !RegulationType.PT.equals(middleLayer.getRepository().getRegulationConfig().getType());
    }

    @Override
    public void showNetLossCoolDownPanel(@IdRes int containerId, FragmentManager fragmentManager) {
        lobby.showNetLossCoolDownPanel(containerId, fragmentManager);
    }

    @Override
    public boolean isWhiteLabelBuild() {
        // The value comes from a boolean resource fixed at build time, so it cannot change while
        // the app runs.
        return context.getResources().getBoolean(R.bool.isWhiteLabelBuild);
    }

    @Override
    public Single<String> getUrl(String urlType, String gameCode, String tableId, String networkId, String physicalTableId, Map<String, String> params) {
        // All four template keys are always added. A null id is stored as a null value, since
        // HashMap accepts nulls, and what happens with it is left to the URL builder.
        HashMap<String, String> templateParams = new HashMap<>();
        templateParams.put("game_code", gameCode);
        templateParams.put("table_id", tableId);
        templateParams.put("network_id", networkId);
        templateParams.put("physical_table_id", physicalTableId);
        return RxBridge.create(middleLayer.getUrls().getUrl(urlType, templateParams, params));
    }

    @Override
    public UserGameService getUserGameService() {
        return middleLayer.getUserGameService();
    }
}
