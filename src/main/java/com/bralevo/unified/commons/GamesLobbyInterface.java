/*
 * Declares the services the lobby offers to game code. These include user, session and balance
 * data; language, sound and handedness settings; navigation to lobby pages, deposit, chat, help
 * and login; game launching and switching; regulation panels and dialogs; server time; and UI
 * pieces such as notification panels, clocks and loading screens. Asynchronous values come back as
 * RxJava 1 Single and Observable types, plus one RxJava 2 Maybe, so callers must subscribe to
 * receive them.
 */
package com.bralevo.unified.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.middle.userservice.BrokenGamesInfo;
import com.bralevo.middle.userservice.LoginEvent;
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
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.CurrencyFormat;
import com.bralevo.unified.commons.model.LobbyGameInfo;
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

@SuppressWarnings("unused")
public interface GamesLobbyInterface {
	boolean isJsInterfaceEnabled();

	@Nullable
	HtcmdUrlAdapter getGameHtcmdUrlAdapter(int imsVersion);

	void showInGameLobby(Activity activity, int requestCode, String gameId);

    void showNetLossCoolDownPanel(int durationInSeconds, FragmentManager fragmentManager);

	/**
	 * Both arguments are required here. The two overloads below take a raw URL and title instead,
	 * and one also takes an optional Bundle.
	 */
	void openUrl(@NonNull Context context, @NonNull ExternalPageParams params);

	void openUrl(Context context, String url, String title);

	void openUrl(Context context, String url, String title, @Nullable Bundle bundle);

	UserInfo getUserInfo();

	MultipleGamesManager getMultipleGamesManager();

	UserGameService getUserGameService();

    GamePreferences getGamePreferences();

    HtcmdCommandParamsData getHtcmdCommandParamsData();

	String getDefaultLanguage();

	String getLanguage();

	NCNetworkManager getNetworkManager();

	NCNetworkManager getOfflineNetworkManager();

	boolean isLeftHanded();

	void setLeftHanded(boolean leftHanded);

    boolean isGameInstalled(String gameId);

	boolean isGameExists(String gameId);

	void openImsPage(Context context, String pageId);

	void openImsPage(Context context, String pageId, String orderId);

	/**
	 * pageId is the only nullable argument; activity and orderId are required.
	 */
	void openImsPageWithCallback(@NonNull Activity activity, @Nullable String pageId, @NonNull String orderId, int requestCode);

	void openChat(@NonNull Activity activity);

	void openSubmenu(@NonNull Context context, @NonNull String submenuId, boolean animateBackground);

	/**
	 * Resolved asynchronously; the answer is available only after subscribing to the Single.
	 */
	Single<Boolean> hasGameAdvisor(String gameId);

    void showGameAdvisor(String gameId, Activity activity, int requestCode, Bundle bundle);

	GameTour getGameTour();

	QuickGameSwitch createQuickGameSwitch(Context context, ViewGroup parent);

    INotificationPanel getNotificationView(Context context, ViewGroup parent);

	INotificationPanel getFreeSpinsNotificationView(Context context, ViewGroup parent);

    INotificationPanel getGoldenChipsNotificationView(Context context, ViewGroup parent);

	MultipleGamesWheel createMultipleGamesWheel(Context context, ViewGroup parent, boolean expandable);

    ILoginTimerPanel getLoginTimerPanel(ViewGroup parent);

	LoginPopupsManager getLoginPopupManager();

    <T extends Fragment, GameMenuCommunicator> void showGameMenu(T gameMenu);

	void hideGameMenu(FragmentManager fragmentManager);

    /**
     * The overload further down adds an isMobile flag.
     */
    void openDepositPage(Context context);

	void showBlockedGameDialog(FragmentManager fragmentManager);

	void showDebugWindow(FragmentManager fragmentManager);

    void setGameMode(boolean isReal);

	String getDateFormat();

	Single<Boolean> hasInGameLobby();

	void logout();

	void openGameHistory(Context context, String gameId);

    void openGameInfo(Context context, String gameId);

	void openGameInfo(Context context, String gameId, int pageNumber);

    LobbyGameInfo getLobbyGameInfo(String gameId);

    IRegulationManager getRegulationManager();

    IGameRegulationsPanel getGameRegulationsPanel(Context context);

	/**
	 * gameId is nullable, so login can be requested without a game.
	 */
	void showLogin(Activity context, int requestCode, @Nullable String gameId);

    void launchGame(Activity context, LaunchGameParams params);

    void switchGame(Activity context, LaunchGameParams params);

    /**
     * getUrl resolves URLs asynchronously by key in four ways: with a language; with four
     * positional values and a parameter map; with a language and a parameter map; or by UrlType
     * alone.
     */
    Single<String> getUrl(String key, String language);

    Single<String> getUrl(String key, String param1, String param2, String param3, String param4, Map<String, String> parameters);

	Single<String> getUrl(String key, String language, Map<String, String> parameters);

	String getFlowId();

	/**
	 * Returns nothing, so the balance cannot come back to the caller through this call.
	 */
	void getRealGameBalance();

	Single<String> getUrl(UrlType type);

	void showShareDialog(Activity activity);

	void shareApplication(Context context);

	void openSampleUrl(Context context, String gameName, String url);

    boolean isHtmlGamePageTimeoutDisabled();

	SimpleAnalytics getAnalytics();

    /**
     * Two server time offsets, each delivered as a Single of Long: a general one and one tied to
     * login.
     */
    Single<Long> getServerTimeOffset();

	Single<Long> getServerTimeLoginOffset();

    <LS extends View & IGameLoadingScreenView> LS createGameLoadingScreen(Context context, ViewGroup rootView, String gameId);

	boolean isDemoModeLoggedInEnabled();

    boolean isSslIgnoreEnabled();

	void setSoundEnabled(boolean isSoundEnabled);

	boolean isSoundEnabled();

    ReconnectionManager getReconnectionManager();

    /**
     * Same as the single-argument openDepositPage, plus the isMobile flag.
     */
    void openDepositPage(Context context, boolean isMobile);

	boolean isServerTimeEnabled();

	boolean hasServerTimeSetting();

	GameLockScreen getGameLockScreen();

	void setServerTimeEnabled(boolean serverTime);

	boolean isSessionTimerEnabled();

    WaitingMessagesManager getWaitingMessagesManager();

    IMSEngagementMessagesManager getToasterMessageManager();

	IMSEngagementMessagesManager getPopupMessageManager();

	Observable<Boolean> isMultiPlayRunned();

	boolean isWhiteLabelBuild();

	CommonDialogs getCommonDialogs();

	RealityCheckDialogs getRealityCheckDialogs();

	ItalyDialogs getItalyDialogs();

	SpainDialogs getSpainDialogs();

    boolean isLoginTimerEnabled();

	boolean isRealMode();

	boolean isInGameClockEnabled();

	IClockWidget getClockWidget(Context context);

	boolean isClockEnable();

    String getLicenseeName();

	/**
	 * gameName must not be null.
	 */
	void removeGame(@NonNull String gameName);

	String getAssetsServerUrl(String lobbyName, int imsVersion);

	/**
	 * The only RxJava 2 type here. A Maybe can complete without a value, so subscribers must
	 * handle that empty case.
	 */
	Maybe<BrokenGamesInfo> krisePendingGames();

	GameRegulationConfig getGameConfig();

	boolean isConfigurationValid();

	boolean shouldShowGameAdvisorOnExit();

	void onReturnFromGame();

	void onGameDispose(String webGameName);

	RegulationType getRegulationType();

	IWindowSessionManager getWindowSessionManager();

	String getCurrencySign();

	boolean isShowFreeSpinsOnGameLaunch();

	CurrencyFormat getCurrencyFormat();

	long getSessionStartTime();

	/**
	 * These four return streams rather than single values. Subscribers receive each emission until
	 * they unsubscribe.
	 */
	Observable<LoginEvent> getLoginEventObservable();

	Observable<UserState> getUserStateObservable();

	Observable<Boolean> gameModeObservable();

	Observable<String> getGamesDownloadStateObservable();

	Observable<BalanceState> getGameBalanceStateObservable();

	String formatMoney(double money);

	String getGameVersionById(String gameId, int imsVersion);

	View getMenuAlertView(Activity context, ViewGroup parent);

	/**
	 * Groups the two checks a game lock needs: whether a game, identified by binary name, is
	 * locked, and whether a password passes validation.
	 */
	interface GameLockScreen {

		boolean isGameLocked(String binaryGameName);

		boolean validatePassword(String password);
	}
}
