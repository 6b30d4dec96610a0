/*
 * Adapts the unified commons lobby interface to the native platform's Lobby contract. Most methods
 * pass their arguments straight to the wrapped lobby and return its answer. The few that do more
 * work out the short language code, the launch mode from login and the real-mode flag, and the
 * balances, which are read and written on the BalanceInfo of the lobby's current user. No state is
 * kept beyond the wrapped reference, so every answer reflects the lobby at call time.
 */
package com.bralevo.gameplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.middle.userservice.BrokenGamesInfo;
import com.bralevo.middle.userservice.LoginEvent;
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
import com.bralevo.unified.commons.menu.INotificationPanel;
import com.bralevo.unified.commons.model.BalanceInfo;
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.CurrencyFormat;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.LoginCredentials;
import com.bralevo.unified.commons.model.RegulationType;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.network.NCNetworkManager;

import io.reactivex.Maybe;

import java.util.Map;

import rx.Observable;
import rx.Single;

/**
 * Lobby of the native game platform built on the lobby interface the game host hands over. Lobby
 * calls go to the wrapped interface; launch mode, balances and user name are worked out from the
 * lobby's user and game mode.
 */
public class GamesLobbyInterfaceWrapper implements Lobby {

    private final GamesLobbyInterface lobby;

    public GamesLobbyInterfaceWrapper(GamesLobbyInterface lobby) {
        // Kept as given; no call is made on the lobby until a method of this wrapper runs.
        this.lobby = lobby;
    }

    /**
     * Returns the instance given to the constructor, not a copy.
     */
    public GamesLobbyInterface getWrappedLobby() {
        return lobby;
    }

    @Override
    public String getLanguage(boolean isoCode) {
        String language = lobby.getLanguage();
        if (language == null || isoCode) {
            return language;
        }
        // The short code is the part before the first hyphen, or before the first underscore when
        // there is no hyphen. "en-GB" gives "en", "pt_BR" gives "pt" and "de" stays "de". With
        // isoCode true, "en-GB" comes back unchanged, and a null lobby language is returned as
        // null in both modes.
        int separator = language.indexOf('-');
        if (separator < 0) {
            separator = language.indexOf('_');
        }
        return separator < 0 ? language : language.substring(0, separator);
    }

    /**
     * Real mode needs a logged-in user; a logged-in user playing for fun is FUN_IN_REAL_MODE.
     */
    @Override
    public GameLaunchMode getGameLaunchMode() {
        UserInfo userInfo = lobby.getUserInfo();
        // Missing user info counts as logged out, so the answer is FUN_MODE without reading the
        // real-mode flag.
        boolean loggedIn = userInfo != null && userInfo.isLoggedIn();
        if (!loggedIn) {
            return GameLaunchMode.FUN_MODE;
        }
        // A logged-in user with isRealMode false gets FUN_IN_REAL_MODE; the same user with true
        // gets REAL_MODE.
        return lobby.isRealMode() ? GameLaunchMode.REAL_MODE : GameLaunchMode.FUN_IN_REAL_MODE;
    }

    @Override
    public String getCurrencyCode() {
        // The currency and both balances live on one BalanceInfo, so game and table balances share
        // a single currency id.
        return getBalanceInfo().getCurrencyId();
    }

    @Override
    public long getGameBalance() {
        return getBalanceInfo().getGameBalance();
    }

    @Override
    public void setGameBalance(String currencyCode, long balanceInCents) {
        // Changes the BalanceInfo returned by the lobby's user info; this wrapper sends nothing
        // elsewhere.
        BalanceInfo balanceInfo = getBalanceInfo();
        // A null currency keeps the current currency id. setGameBalance(null, 1250) leaves the
        // currency as it was and sets the game balance to 1250 cents, while setGameBalance("EUR",
        // 1250) changes both.
        if (currencyCode != null) {
            balanceInfo.setCurrencyId(currencyCode);
        }
        balanceInfo.setGameBalance(balanceInCents);
    }

    @Override
    public long getTableBalance() {
        return getBalanceInfo().getTableBalance();
    }

    @Override
    public void setTableBalance(String currencyCode, long balanceInCents) {
        // Same rule as setGameBalance, applied to the table balance; the currency set here is also
        // the one getCurrencyCode reports for the game balance.
        BalanceInfo balanceInfo = getBalanceInfo();
        if (currencyCode != null) {
            balanceInfo.setCurrencyId(currencyCode);
        }
        balanceInfo.setTableBalance(balanceInCents);
    }

    @Override
    public String getUserName() {
        // Null credentials give a null user name.
        LoginCredentials credentials = lobby.getUserInfo().getLoginCredentials();
        return credentials != null ? credentials.getUserName() : null;
    }

    @Override
    public void onGameExit(String gameCode) {
        // Dispose is forwarded in every mode; only the return step depends on the launch mode.
        lobby.onGameDispose(gameCode);
        // The game's teardown has cleared the handlers of the lobby's network manager: after a
        // real game the lobby registers its handlers again and asks for the balance.
        if (GameLaunchMode.REAL_MODE == getGameLaunchMode()) {
            lobby.onReturnFromGame();
        }
    }

    /**
     * The panic button excludes the player from play at once: the session ends with a logout.
     */
    @Override
    public void sendPanicButtonInUseRequest() {
        lobby.logout();
    }

    /**
     * This short form passes a null game id; the three-argument overload further down forwards the
     * caller's game id.
     */
    @Override
    public void showLogin(Activity activity, int requestCode) {
        lobby.showLogin(activity, requestCode, null);
    }

    /**
     * The activity plays no part in the lookup; the lobby call is the same one the no-argument
     * overload makes.
     */
    @Override
    public ReconnectionManager getReconnectionManager(Activity activity) {
        return lobby.getReconnectionManager();
    }

    /**
     * The arguments are reordered, because the lobby's openUrl takes the URL before the title.
     */
    @Override
    public void openExternalPage(Activity activity, String title, String url) {
        lobby.openUrl(activity, url, title);
    }

    /**
     * The platform's on-close question is answered by the lobby's on-exit setting, which
     * shouldShowGameAdvisorOnExit also returns.
     */
    @Override
    public boolean shouldShowGameAdvisorOnClose() {
        return lobby.shouldShowGameAdvisorOnExit();
    }

    /**
     * Decided from the application info of the passed context, not from any lobby setting.
     */
    @Override
    public boolean isCheatsEnabled(Context context) {
        return AndroidUtils.isDebugEnabled(context.getApplicationInfo());
    }

    /**
     * For example "v1.2.3".
     */
    @Override
    public String getVersionLabel(Context context) {
        // Built anew on each call from the version name AndroidUtils reads for the context.
        return "v" + AndroidUtils.getVersionName(context);
    }

    private BalanceInfo getBalanceInfo() {
        // Fetched again for each balance call, so a change of user in the lobby is picked up at
        // once.
        return lobby.getUserInfo().getBalanceInfo();
    }

    /**
     * From here to the end of the class, each method forwards its arguments unchanged and returns
     * the wrapped lobby's result; the comments below only point out how some of them relate to the
     * methods above.
     */
    @Override
    public boolean isJsInterfaceEnabled() {
        return lobby.isJsInterfaceEnabled();
    }

    @Override
    public HtcmdUrlAdapter getGameHtcmdUrlAdapter(int imsVersion) {
        return lobby.getGameHtcmdUrlAdapter(imsVersion);
    }

    @Override
    public void showInGameLobby(Activity activity, int requestCode, String gameId) {
        lobby.showInGameLobby(activity, requestCode, gameId);
    }

    @Override
    public void showNetLossCoolDownPanel(int durationInSeconds, FragmentManager fragmentManager) {
        lobby.showNetLossCoolDownPanel(durationInSeconds, fragmentManager);
    }

    /**
     * The three openUrl overloads map one to one onto the lobby's overloads; only openExternalPage
     * above reorders its arguments.
     */
    @Override
    public void openUrl(Context context, ExternalPageParams params) {
        lobby.openUrl(context, params);
    }

    @Override
    public void openUrl(Context context, String url, String title) {
        lobby.openUrl(context, url, title);
    }

    @Override
    public void openUrl(Context context, String url, String title, Bundle bundle) {
        lobby.openUrl(context, url, title, bundle);
    }

    /**
     * The same user info that the balance and user-name methods above read.
     */
    @Override
    public UserInfo getUserInfo() {
        return lobby.getUserInfo();
    }

    /**
     * Returned as the lobby holds it; this wrapper does no tracking of game hosts of its own.
     */
    @Override
    public MultipleGamesManager getMultipleGamesManager() {
        return lobby.getMultipleGamesManager();
    }

    @Override
    public UserGameService getUserGameService() {
        return lobby.getUserGameService();
    }

    /**
     * The return type is the unified commons GamePreferences imported above, which the single-type
     * import makes win over the class of the same name in this package; GamePreferencesImpl in the
     * game package implements it.
     */
    @Override
    public GamePreferences getGamePreferences() {
        return lobby.getGamePreferences();
    }

    @Override
    public HtcmdCommandParamsData getHtcmdCommandParamsData() {
        return lobby.getHtcmdCommandParamsData();
    }

    @Override
    public String getDefaultLanguage() {
        return lobby.getDefaultLanguage();
    }

    /**
     * The raw lobby value, the same result getLanguage(true) gives, while getLanguage(false) trims
     * the region.
     */
    @Override
    public String getLanguage() {
        return lobby.getLanguage();
    }

    @Override
    public NCNetworkManager getNetworkManager() {
        return lobby.getNetworkManager();
    }

    @Override
    public NCNetworkManager getOfflineNetworkManager() {
        return lobby.getOfflineNetworkManager();
    }

    @Override
    public boolean isLeftHanded() {
        return lobby.isLeftHanded();
    }

    @Override
    public void setLeftHanded(boolean leftHanded) {
        lobby.setLeftHanded(leftHanded);
    }

    @Override
    public boolean isGameInstalled(String gameId) {
        return lobby.isGameInstalled(gameId);
    }

    @Override
    public boolean isGameExists(String gameId) {
        return lobby.isGameExists(gameId);
    }

    @Override
    public void openImsPage(Context context, String pageId) {
        lobby.openImsPage(context, pageId);
    }

    @Override
    public void openImsPage(Context context, String pageId, String orderId) {
        lobby.openImsPage(context, pageId, orderId);
    }

    @Override
    public void openImsPageWithCallback(Activity activity, String pageId, String orderId, int requestCode) {
        lobby.openImsPageWithCallback(activity, pageId, orderId, requestCode);
    }

    @Override
    public void openChat(Activity activity) {
        lobby.openChat(activity);
    }

    @Override
    public void openSubmenu(Context context, String submenuId, boolean animateBackground) {
        lobby.openSubmenu(context, submenuId, animateBackground);
    }

    /**
     * This Single is the rx type imported here, while krisePendingGames below returns an
     * io.reactivex Maybe; both libraries are imported, so check the package when changing these
     * signatures.
     */
    @Override
    public Single<Boolean> hasGameAdvisor(String gameId) {
        return lobby.hasGameAdvisor(gameId);
    }

    @Override
    public void showGameAdvisor(String gameId, Activity activity, int requestCode, Bundle bundle) {
        lobby.showGameAdvisor(gameId, activity, requestCode, bundle);
    }

    @Override
    public GameTour getGameTour() {
        return lobby.getGameTour();
    }

    @Override
    public QuickGameSwitch createQuickGameSwitch(Context context, ViewGroup parent) {
        return lobby.createQuickGameSwitch(context, parent);
    }

    @Override
    public INotificationPanel getNotificationView(Context context, ViewGroup parent) {
        return lobby.getNotificationView(context, parent);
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
    public MultipleGamesWheel createMultipleGamesWheel(Context context, ViewGroup parent, boolean expandable) {
        return lobby.createMultipleGamesWheel(context, parent, expandable);
    }

    @Override
    public ILoginTimerPanel getLoginTimerPanel(ViewGroup parent) {
        return lobby.getLoginTimerPanel(parent);
    }

    @Override
    public LoginPopupsManager getLoginPopupManager() {
        return lobby.getLoginPopupManager();
    }

    @Override
    public <T extends Fragment, GameMenuCommunicator> void showGameMenu(T gameMenu) {
        lobby.showGameMenu(gameMenu);
    }

    @Override
    public void hideGameMenu(FragmentManager fragmentManager) {
        lobby.hideGameMenu(fragmentManager);
    }

    @Override
    public void openDepositPage(Context context) {
        lobby.openDepositPage(context);
    }

    @Override
    public void showBlockedGameDialog(FragmentManager fragmentManager) {
        lobby.showBlockedGameDialog(fragmentManager);
    }

    @Override
    public void showDebugWindow(FragmentManager fragmentManager) {
        lobby.showDebugWindow(fragmentManager);
    }

    /**
     * getGameLaunchMode reads the mode through lobby.isRealMode, not from a value kept in this
     * wrapper.
     */
    @Override
    public void setGameMode(boolean isReal) {
        lobby.setGameMode(isReal);
    }

    @Override
    public String getDateFormat() {
        return lobby.getDateFormat();
    }

    @Override
    public Single<Boolean> hasInGameLobby() {
        return lobby.hasInGameLobby();
    }

    /**
     * The same lobby call the panic button request makes.
     */
    @Override
    public void logout() {
        lobby.logout();
    }

    @Override
    public void openGameHistory(Context context, String gameId) {
        lobby.openGameHistory(context, gameId);
    }

    @Override
    public void openGameInfo(Context context, String gameId) {
        lobby.openGameInfo(context, gameId);
    }

    @Override
    public void openGameInfo(Context context, String gameId, int pageNumber) {
        lobby.openGameInfo(context, gameId, pageNumber);
    }

    @Override
    public LobbyGameInfo getLobbyGameInfo(String gameId) {
        return lobby.getLobbyGameInfo(gameId);
    }

    @Override
    public IRegulationManager getRegulationManager() {
        return lobby.getRegulationManager();
    }

    @Override
    public IGameRegulationsPanel getGameRegulationsPanel(Context context) {
        return lobby.getGameRegulationsPanel(context);
    }

    /**
     * Unlike the two-argument showLogin, this overload passes the caller's game id through.
     */
    @Override
    public void showLogin(Activity context, int requestCode, String gameId) {
        lobby.showLogin(context, requestCode, gameId);
    }

    @Override
    public void launchGame(Activity context, LaunchGameParams params) {
        lobby.launchGame(context, params);
    }

    @Override
    public void switchGame(Activity context, LaunchGameParams params) {
        lobby.switchGame(context, params);
    }

    @Override
    public Single<String> getUrl(String key, String language) {
        return lobby.getUrl(key, language);
    }

    @Override
    public Single<String> getUrl(String key, String param1, String param2, String param3, String param4, Map<String, String> parameters) {
        return lobby.getUrl(key, param1, param2, param3, param4, parameters);
    }

    @Override
    public Single<String> getUrl(String key, String language, Map<String, String> parameters) {
        return lobby.getUrl(key, language, parameters);
    }

    @Override
    public String getFlowId() {
        return lobby.getFlowId();
    }

    @Override
    public void getRealGameBalance() {
        lobby.getRealGameBalance();
    }

    @Override
    public Single<String> getUrl(UrlType type) {
        return lobby.getUrl(type);
    }

    @Override
    public void showShareDialog(Activity activity) {
        lobby.showShareDialog(activity);
    }

    @Override
    public void shareApplication(Context context) {
        lobby.shareApplication(context);
    }

    @Override
    public void openSampleUrl(Context context, String gameName, String url) {
        lobby.openSampleUrl(context, gameName, url);
    }

    @Override
    public boolean isHtmlGamePageTimeoutDisabled() {
        return lobby.isHtmlGamePageTimeoutDisabled();
    }

    @Override
    public SimpleAnalytics getAnalytics() {
        return lobby.getAnalytics();
    }

    @Override
    public Single<Long> getServerTimeOffset() {
        return lobby.getServerTimeOffset();
    }

    @Override
    public Single<Long> getServerTimeLoginOffset() {
        return lobby.getServerTimeLoginOffset();
    }

    @Override
    public <LS extends View & IGameLoadingScreenView> LS createGameLoadingScreen(Context context, ViewGroup rootView, String gameId) {
        return lobby.createGameLoadingScreen(context, rootView, gameId);
    }

    @Override
    public boolean isDemoModeLoggedInEnabled() {
        return lobby.isDemoModeLoggedInEnabled();
    }

    @Override
    public boolean isSslIgnoreEnabled() {
        return lobby.isSslIgnoreEnabled();
    }

    @Override
    public void setSoundEnabled(boolean isSoundEnabled) {
        lobby.setSoundEnabled(isSoundEnabled);
    }

    @Override
    public boolean isSoundEnabled() {
        return lobby.isSoundEnabled();
    }

    /**
     * The same lobby call the overload taking an activity makes.
     */
    @Override
    public ReconnectionManager getReconnectionManager() {
        return lobby.getReconnectionManager();
    }

    @Override
    public void openDepositPage(Context context, boolean isMobile) {
        lobby.openDepositPage(context, isMobile);
    }

    @Override
    public boolean isServerTimeEnabled() {
        return lobby.isServerTimeEnabled();
    }

    @Override
    public boolean hasServerTimeSetting() {
        return lobby.hasServerTimeSetting();
    }

    @Override
    public GameLockScreen getGameLockScreen() {
        return lobby.getGameLockScreen();
    }

    @Override
    public void setServerTimeEnabled(boolean serverTime) {
        lobby.setServerTimeEnabled(serverTime);
    }

    @Override
    public boolean isSessionTimerEnabled() {
        return lobby.isSessionTimerEnabled();
    }

    @Override
    public WaitingMessagesManager getWaitingMessagesManager() {
        return lobby.getWaitingMessagesManager();
    }

    @Override
    public IMSEngagementMessagesManager getToasterMessageManager() {
        return lobby.getToasterMessageManager();
    }

    @Override
    public IMSEngagementMessagesManager getPopupMessageManager() {
        return lobby.getPopupMessageManager();
    }

    @Override
    public Observable<Boolean> isMultiPlayRunned() {
        return lobby.isMultiPlayRunned();
    }

    @Override
    public boolean isWhiteLabelBuild() {
        return lobby.isWhiteLabelBuild();
    }

    @Override
    public CommonDialogs getCommonDialogs() {
        return lobby.getCommonDialogs();
    }

    @Override
    public RealityCheckDialogs getRealityCheckDialogs() {
        return lobby.getRealityCheckDialogs();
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
    public boolean isLoginTimerEnabled() {
        return lobby.isLoginTimerEnabled();
    }

    /**
     * The raw lobby flag, without the login check that getGameLaunchMode adds, so a logged-out
     * user may get true here while the launch mode is FUN_MODE.
     */
    @Override
    public boolean isRealMode() {
        return lobby.isRealMode();
    }

    @Override
    public boolean isInGameClockEnabled() {
        return lobby.isInGameClockEnabled();
    }

    @Override
    public IClockWidget getClockWidget(Context context) {
        return lobby.getClockWidget(context);
    }

    @Override
    public boolean isClockEnable() {
        return lobby.isClockEnable();
    }

    @Override
    public String getLicenseeName() {
        return lobby.getLicenseeName();
    }

    @Override
    public void removeGame(String gameName) {
        lobby.removeGame(gameName);
    }

    /**
     * When this wrapper is the platform lobby, the native module filler's game id and engine type
     * arrive here as lobbyName and imsVersion and reach the wrapped lobby unchanged.
     */
    @Override
    public String getAssetsServerUrl(String lobbyName, int imsVersion) {
        return lobby.getAssetsServerUrl(lobbyName, imsVersion);
    }

    @Override
    public Maybe<BrokenGamesInfo> krisePendingGames() {
        return lobby.krisePendingGames();
    }

    @Override
    public GameRegulationConfig getGameConfig() {
        return lobby.getGameConfig();
    }

    @Override
    public boolean isConfigurationValid() {
        return lobby.isConfigurationValid();
    }

    /**
     * The same lobby call shouldShowGameAdvisorOnClose makes.
     */
    @Override
    public boolean shouldShowGameAdvisorOnExit() {
        return lobby.shouldShowGameAdvisorOnExit();
    }

    /**
     * onGameExit runs this step only after a real-mode game; called directly, it runs in any mode.
     */
    @Override
    public void onReturnFromGame() {
        lobby.onReturnFromGame();
    }

    /**
     * Forwards the dispose alone, without the real-mode return step that onGameExit adds.
     */
    @Override
    public void onGameDispose(String webGameName) {
        lobby.onGameDispose(webGameName);
    }

    @Override
    public RegulationType getRegulationType() {
        return lobby.getRegulationType();
    }

    @Override
    public IWindowSessionManager getWindowSessionManager() {
        return lobby.getWindowSessionManager();
    }

    @Override
    public String getCurrencySign() {
        return lobby.getCurrencySign();
    }

    @Override
    public boolean isShowFreeSpinsOnGameLaunch() {
        return lobby.isShowFreeSpinsOnGameLaunch();
    }

    @Override
    public CurrencyFormat getCurrencyFormat() {
        return lobby.getCurrencyFormat();
    }

    @Override
    public long getSessionStartTime() {
        return lobby.getSessionStartTime();
    }

    /**
     * The observables below are the lobby's own streams; subscribing through the wrapper
     * subscribes to them directly.
     */
    @Override
    public Observable<LoginEvent> getLoginEventObservable() {
        return lobby.getLoginEventObservable();
    }

    @Override
    public Observable<UserState> getUserStateObservable() {
        return lobby.getUserStateObservable();
    }

    @Override
    public Observable<Boolean> gameModeObservable() {
        return lobby.gameModeObservable();
    }

    @Override
    public Observable<String> getGamesDownloadStateObservable() {
        return lobby.getGamesDownloadStateObservable();
    }

    @Override
    public Observable<BalanceState> getGameBalanceStateObservable() {
        return lobby.getGameBalanceStateObservable();
    }

    /**
     * Takes the amount as a double, while the balance methods above work in whole cents held in a
     * long.
     */
    @Override
    public String formatMoney(double money) {
        return lobby.formatMoney(money);
    }

    @Override
    public String getGameVersionById(String gameId, int imsVersion) {
        return lobby.getGameVersionById(gameId, imsVersion);
    }

    @Override
    public View getMenuAlertView(Activity context, ViewGroup parent) {
        return lobby.getMenuAlertView(context, parent);
    }
}
