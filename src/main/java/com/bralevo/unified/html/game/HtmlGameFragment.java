/*
 * Hosts one HTML game in a WebView and acts as the view for an MVP presenter that onCreate builds
 * from the activity's lobby. Page events from the web view client go to the presenter through the
 * state listener. Post messages from the page are parsed by the client platform handler and
 * dispatched to the htmlPlatformMessagesHandler callbacks, which drive the loading screen, busy
 * state, navigation and local storage. The game's busy flag feeds a BehaviorSubject whose
 * subscriber pauses the window session manager and holds back dialogs and engagement messages. The
 * hosting activity must be both a GameWrapper and a GameContract.Navigator, since both casts are
 * made without checks.
 */
package com.bralevo.unified.html.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.GameContract;
import com.bralevo.unified.commons.game.GameWrapper;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.html.R;
import com.bralevo.unified.html.platform.ClientPlatform;
import com.bralevo.unified.html.platform.ClientPlatformMessageHandler;
import com.bralevo.unified.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class HtmlGameFragment extends Fragment implements HtmlGameContract.View {

    private static final String TAG = HtmlGameFragment.class.getSimpleName();

    private static final String GAME_ID = "GAME_ID";
    /**
     * Argument keys written by newInstance and read back in onCreate; the game id and engine type
     * are taken from the parcelled game info, not from their own keys.
     */
    private static final String GAME_INFO = "GAME_INFO";
    private static final String ENGINE_TYPE = "ENGINE_TYPE";
    private static final String REAL_MODE = "REAL_MODE";
    private static final String BRAND_NAME = "BRAND_NAME";
    private static final String ID = "ID";

    /**
     * Name under which the page sees the session id bridge object; page script calls
     * updateWindowID on it to store the window session id.
     */
    private static final String SESSION_ID_INTERFACE = "androidJsInterface";

    /**
     * Shows the quick and main menu buttons; the try/catch makes a page that lacks any of these
     * elements ignore the script instead of raising an error.
     */
    private static final String SHOW_MENU_BUTTONS_JS = "try {" +
            "document.getElementById('quickMenuButton').style.display = '';" +
            "document.getElementById('mainMenuButton').style.display = '';" +
            "document.getElementsByClassName('btnQuickMenuContainer')[0].style.display = '';" +
            "} catch (err) {}";
    /**
     * Counterpart of SHOW_MENU_BUTTONS_JS; onResize picks one of the two by full-screen state.
     */
    private static final String HIDE_MENU_BUTTONS_JS = "try {" +
            "document.getElementById('quickMenuButton').style.display = 'none';" +
            "document.getElementById('mainMenuButton').style.display = 'none';" +
            "document.getElementsByClassName('btnQuickMenuContainer')[0].style.display = 'none';" +
            "} catch (err) {}";
    /**
     * Dispatch custom window events that the game can listen for to turn its own sound on or off.
     */
    private static final String ENABLE_SOUND_JS = "try {window.dispatchEvent(new Event('nativeSoundOn'));} catch (err) {}";
    private static final String DISABLE_SOUND_JS = "try {window.dispatchEvent(new Event('nativeSoundOff'));} catch (err) {}";
    /**
     * The message is placed between single quotes, so it is filled only with strings built by the
     * client platform handler.
     */
    private static final String SEND_POST_MESSAGE = "window.nw.sendToCP('%s');";
    /**
     * Loaded by showBlankPage; the state listener skips page events for this URL, so the presenter
     * never sees the blank page load.
     */
    private static final String ABOUT_BLANK_URL = "about:blank";

    /**
     * Created in code in onCreate, not inflated, so onViewCreated must add it to the container and
     * onDestroy must remove and destroy it.
     */
    private WebView webView;
    private ViewGroup webViewContainer;

    private GamesLobbyInterface lobby;
    private ClientPlatformMessageHandler clientPlatform;
    private IWindowSessionManager windowSessionManager;
    private HtmlGameContract.Presenter presenter;
    private UnifiedWebViewClient unifiedWebViewClient;
    private IMSEngagementMessagesManager toasterMessageManager;
    private IMSEngagementMessagesManager popupMessageManager;
    /**
     * Rebuilt on each onStart and unsubscribed in onStop, so the lobby and post message streams
     * are only observed while the fragment is started.
     */
    private CompositeSubscription compositeSubscription;
    private RegulationClockWrapper regulationClockWrapper;

    private IGameLoadingScreenView loadingScreenView;

    /**
     * Cleared while the multi-game loading screen covers a resize, so isMultiGameSwitchingEnabled
     * reports false during the 1500 ms transition.
     */
    private boolean isMultipleGamesSwitchingEnabled = true;
    /**
     * Set by onGameReady; before that, links the presenter does not take over are loaded by the
     * WebView instead of opening through the lobby.
     */
    private boolean isGameReady;
    /**
     * Filled asynchronously from lobby.hasGameAdvisor in onStart and set to false if that query
     * fails.
     */
    private boolean hasGameAdviser;
    private int gameWindowId;
    private boolean isRealMode;
    private String brandName;
    private String gameId;
    private int engineType;
    private LobbyGameInfo gameInfo;
    /**
     * Starts at false and hands the latest busy state to each new subscriber; fed by onGameBusy
     * and reset to false by onClose.
     */
    private BehaviorSubject<Boolean> autoplayBusySubject = BehaviorSubject.create(false);
    /**
     * Starts as an empty subscription so onDestroy can unsubscribe it even if onViewCreated never
     * ran.
     */
    private Subscription autoplayBusySubscription = Subscriptions.empty();
    /**
     * Both flags are cleared while the game is busy; canShowDialogs answers canShowBonusMessage
     * and canShowMessages answers isGameNotBusy.
     */
    private AtomicBoolean canShowDialogs = new AtomicBoolean(true);
    private AtomicBoolean canShowMessages = new AtomicBoolean(true);

    /**
     * Reads the launch arguments, builds the web view client from lobby settings, creates the
     * WebView and only then the model and presenter. The arguments must come from newInstance,
     * because a missing game info parcel makes getId fail at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameInfo = getArguments().getParcelable(GAME_INFO);
        gameId = gameInfo.getId();
        engineType = gameInfo.getEngineType();
        isRealMode = getArguments().getBoolean(REAL_MODE);
        brandName = getArguments().getString(BRAND_NAME);
        gameWindowId = getArguments().getInt(ID);

        lobby = gameWrapper().getLobby();

        HtcmdCommandParamsData htcmdCommandParamsData = lobby.getHtcmdCommandParamsData();

        // The URL adapter is fetched for this game's engine type, and the SSL and timeout options
        // below are applied before the client is attached to the WebView.
        unifiedWebViewClient = new UnifiedWebViewClient(lobby.getGameHtcmdUrlAdapter(engineType), lobby.isJsInterfaceEnabled(), true, htcmdCommandParamsData);
        unifiedWebViewClient.setIgnoreSslErrors(lobby.isSslIgnoreEnabled());
        clientPlatform = new ClientPlatformMessageHandler();
        toasterMessageManager = lobby.getToasterMessageManager();
        popupMessageManager = lobby.getPopupMessageManager();

        if (lobby.isHtmlGamePageTimeoutDisabled()) {
            unifiedWebViewClient.disableTimeout();
        }

        // The listener is registered before initWebView attaches the client, so the first page
        // load already reports to the presenter.
        unifiedWebViewClient.setWebViewStateListener(webViewStateChangedListener);
        webView = new WebView(getActivity());
        initWebView(webView, unifiedWebViewClient);

        HtmlGameContract.Model model = new HtmlGameModel(getActivity(), unifiedWebViewClient, lobby, gameInfo, isRealMode);
        // The activity is cast to GameContract.Navigator here, so hosting this fragment in any
        // other activity throws ClassCastException.
        presenter = new HtmlGamePresenter(model, this, (GameContract.Navigator) getActivity(), lobby.getGamePreferences());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_html_game, container, false);
    }

    /**
     * Shows the loading screen, adds the WebView created in onCreate to its container, and starts
     * following the busy state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingScreenView = createLoadingScreenView((ViewGroup) view.findViewById(R.id.loading_screen_container));
        // Redirect mode shows an indeterminate loader; in other modes progress comes from
        // showGameLoadingProgress messages.
        if(presenter.isRedirectMode()) {
            loadingScreenView.setIndeterminate(true);
        }
        loadingScreenView.show();

        webViewContainer = (ViewGroup) view.findViewById(R.id.web_view_container);
        webViewContainer.addView(webView);

        // A top-left pivot makes the 2x scale in resizeWebView grow the half-size container down
        // and right, so it still starts at the screen's corner.
        webViewContainer.setPivotX(0);
        webViewContainer.setPivotY(0);

        windowSessionManager = lobby.getWindowSessionManager();

        // distinctUntilChanged drops repeated states, so the session manager is paused or resumed
        // only on a real change; the subject's initial false resumes it once as soon as this
        // subscribes.
        autoplayBusySubscription = autoplayBusySubject.distinctUntilChanged().onBackpressureBuffer().subscribe(busy -> {
            Logger.d("onBusyChanged - " + busy);
            canShowDialogs.set(!busy);
            if (windowSessionManager != null) {
                Logger.d("WindowSessionManager state set to - " + busy);
                if (busy) {
                    windowSessionManager.onPause();
                } else {
                    windowSessionManager.onResume((AppCompatActivity) getActivity());
                }
            }
            canShowMessages.set(busy ? false : true);
            // Once the game is idle again, queued toaster and popup messages are processed.
            showPendingMessages(busy);
        });

        regulationClockWrapper = new RegulationClockWrapper(getView().findViewById(R.id.clock_widget_container), lobby, gameWrapper());
    }

    /**
     * Starts the presenter first and then rebuilds the subscriptions that onStop disposes.
     */
    @Override
    public void onStart() {
        super.onStart();

        presenter.onStart();

        // A real-money game window closes as soon as the user state reports logged out; a demo
        // game keeps running.
        Subscription userStateSubscription = lobby.getUserStateObservable().subscribe(userState -> {
            if (isRealMode && !userState.isLoggedIn) {
                gameWrapper().finishGame(gameWindowId);
            }
        });

        // Up to 200 messages are buffered while parsing; concatMap handles them one at a time in
        // arrival order, null results are skipped, and an error is printed and ends this stream
        // until the next onStart.
        Subscription clientPlatformMessageSubscription = unifiedWebViewClient.getPostMessagesObservable()
                .onBackpressureBuffer(200L)
                .concatMap(message -> clientPlatform.handleMessage(message))
                .subscribe(message -> {
                    if (message != null) {
                        message.execute(htmlPlatformMessagesHandler);
                    }
                }, Throwable::printStackTrace);

        // Delivered on the main thread, where showGameAdviser reads the flag.
        Subscription adviserSubscription = lobby.hasGameAdvisor(gameId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasGameAdviser -> this.hasGameAdviser = hasGameAdviser, e -> hasGameAdviser = false);

        compositeSubscription = new CompositeSubscription(
                userStateSubscription,
                clientPlatformMessageSubscription,
                adviserSubscription);

        regulationClockWrapper.onActivityStart();
    }

    /**
     * Keeps the current scale mode: a container already at 2x is resized to half of the new
     * display size, otherwise it stays full size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadingScreenView.onConfigurationChangedPublic(newConfig);
        resizeWebView(isWebViewScaled());
    }

    /**
     * Resumes the client, loading screen and WebView before the presenter, so the presenter
     * resumes with the page active again.
     */
    @Override
    public void onResume() {
        super.onResume();
        unifiedWebViewClient.onResume();
        loadingScreenView.onResume();
        webView.onResume();
        presenter.onResume();
    }

    /**
     * Pauses the presenter first, then the pieces that onResume resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        unifiedWebViewClient.onPause();
        loadingScreenView.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        compositeSubscription.unsubscribe();
        presenter.onStop();
        regulationClockWrapper.onActivityStop();
    }

    /**
     * Detaches and destroys the WebView. The presenter is then set to null, and the state listener
     * checks for null, so page callbacks that arrive late stop reaching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewContainer != null) {
            webViewContainer.removeView(webView);
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        presenter = null;
        autoplayBusySubscription.unsubscribe();
        regulationClockWrapper.onActivityDestroy();
    }

    @Override
    public void showGameSplashScreen() {
        loadingScreenView.show();
    }

    /**
     * Only redirect mode hides the loader here; in other modes the page's onGameReady message
     * hides it.
     */
    @Override
    public void hideGameSplashScreen() {
        if(presenter.isRedirectMode()) {
            loadingScreenView.hide();
        }
    }

    /**
     * The client back stack and WebView history are cleared first so Back cannot return to an
     * earlier page; the post message interface is injected after the load starts.
     */
    @Override
    public void loadGame(String url) {
        Logger.d("loadGame" + url);
        unifiedWebViewClient.clearBackStack();
        webView.clearHistory();
        webView.loadUrl(url);
        unifiedWebViewClient.injectPostMessageInterface(webView);
    }

    @Override
    public void onGameLoaded() {
        gameWrapper().onGameLoaded(gameWindowId);
    }

    /**
     * Both error dialogs use request id 4, which onAlertButtonClicked answers by finishing this
     * game window.
     */
    @Override
    public void showNoInternetError() {
        lobby.getCommonDialogs().builder()
                .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
                .requestId(4)
                .show(getActivity());
    }

    @Override
    public void showError() {
        lobby.getCommonDialogs().builder()
                .message(I18N.get("LOBBY_HTML_GAME_ERROR_MESSAGE"))
                .requestId(4)
                .show(getActivity());
    }

    @Override
    public void onReconnected() {
        presenter.reload();
    }

    @Override
    public void goToLobby() {
        gameWrapper().finishGame(gameWindowId);
    }

    @Override
    public void openDeposit() {
        lobby.openDepositPage(getActivity(), true);
    }

    @Override
    public void openWithdrawal() {
        lobby.openImsPage(getActivity(), I18N.get("LOBBY_MENU_WITHDRAW"), UrlType.WITHDRAW.id());
    }

    @Override
    public void showLogin() {
        gameWrapper().showLogin();
    }

    @Override
    public void showBlankPage() {
        webView.setBackgroundColor(Color.BLACK);
        webView.loadUrl(ABOUT_BLANK_URL);
    }

    @Override
    public void openTransactions() {
        lobby.openImsPage(getActivity(), "", UrlType.TRANSACTIONS.id());
    }

    /**
     * Routes by the kind of value: a valid URL opens through the lobby with the game code
     * attached, the history ids open game history, and any other value is treated as an IMS page
     * id. For example, UrlType.GAME_HISTORY.id() opens the history for this game.
     */
    @Override
    public void openExternalPage(String data, String title, String gameId) {
        if (URLUtil.isValidUrl(data)) {
            Bundle bundle = new Bundle();
            bundle.putString("game_code", gameId);
            lobby.openUrl(getActivity(), title, data, bundle);
        } else if (UrlType.HISTORY.id().equals(data) || UrlType.GAME_HISTORY.id().equals(data)) {
            lobby.openGameHistory(getActivity(), gameId);
        } else {
            lobby.openImsPage(getActivity(), title, data);
        }
    }

    /**
     * With a dialog, the answer comes back as request 6 in onAlertButtonClicked. Without one, the
     * window closes straight away while other games stay open; the last open game goes through the
     * regulation and adviser path instead.
     */
    @Override
    public void closeGame(boolean showCloseDialog) {
        if (showCloseDialog) {
            lobby.getCommonDialogs().builder()
                    .message(I18N.get("LOBBY_GAME_GAME_EXIT_CONFIRMINATION_MESSAGE"))
                    .requestId(6)
                    .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                    .negativeButton(I18N.get("LOBBY_POPUP_NO"))
                    .show(getActivity());
        } else {
            if (gameWrapper().getNumberOfOpenedGames() > 1) {
                closeGame();
            } else {
                showGameAdviser();
            }
        }
    }

    @Override
    public void logout() {
        lobby.logout();
    }

    /**
     * Relaunches through the activity with only the game id set, unlike presenter.reload, which
     * reloads inside this fragment.
     */
    @Override
    public void reload() {
        gameWrapper().launchGame(new LaunchGameParams().gameId(gameId));
    }

    /**
     * The activity is cast unchecked on every call, so it must implement GameWrapper, and calling
     * this after detach fails because getActivity() is then null.
     */
    private GameWrapper gameWrapper() {
        return ((GameWrapper) getActivity());
    }

    /**
     * Enables JavaScript and DOM storage for the game page, routes page console output to the
     * logger, and exposes the session id bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView, WebViewClient webViewClient) {
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        // Both console overloads lead to the same logger method, so older and newer WebView
        // versions log in the same way.
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                onConsoleMessageRecieved(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                onConsoleMessageRecieved(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                // Returning true marks the message as handled by the app.
                return true;
            }

            public void onConsoleMessageRecieved(String message, int lineNumber, String sourceID) {
                Logger.v(HtmlGameFragment.class.getSimpleName(), message + " at " + sourceID + ":" + lineNumber);
            }
        });
        webView.addJavascriptInterface(new HtmlGameWindowSessionIdInterface(), SESSION_ID_INTERFACE);

        // API21 onwards: if source is http and this part is https - the content will be blocked by default.
        // We let WebView show only passive mixed content (images, media) by calling "setMixedContentMode()".
        if(Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Page-facing bridge; WebView runs JavascriptInterface methods on its own thread, not on the
     * main thread.
     */
    private class HtmlGameWindowSessionIdInterface {
        @JavascriptInterface
        public void updateWindowID(String windowSessionId) {
            saveWindowId(windowSessionId);
        }
    }

    /**
     * The type bound lets one value be added to the container as a View and also used as the
     * loading screen interface.
     */
    private <LS extends View & IGameLoadingScreenView> LS createLoadingScreenView(ViewGroup loadingScreenContainer) {
        LS gameLoadingScreen = lobby.createGameLoadingScreen(getActivity(), loadingScreenContainer, gameId);
        loadingScreenContainer.addView(gameLoadingScreen);
        return gameLoadingScreen;
    }

    /**
     * Pushes the new size state to the page: menu buttons and sound are on only in full screen,
     * and sound also requires the lobby sound setting. The loader shrinks to 0.25 outside full
     * screen.
     */
    @Override
    public void onResize(boolean isFullScreen) {
        Logger.d("onResize, isFullScreen - " + isFullScreen);

        executeJs(isFullScreen ? SHOW_MENU_BUTTONS_JS : HIDE_MENU_BUTTONS_JS);
        executeJs(isFullScreen && lobby.isSoundEnabled() ? ENABLE_SOUND_JS : DISABLE_SOUND_JS);
        executeJs(String.format(SEND_POST_MESSAGE, clientPlatform.getSoundChangeNotificationMessage(isFullScreen)));

        loadingScreenView.setScaleFactor(isFullScreen ? 1.0f : 0.25f);

        // Skipped while the loading screen already shows, as during the first load, so then the
        // WebView keeps its size and visibility.
        if (!loadingScreenView.isVisible()) {
            webView.setVisibility(View.INVISIBLE);
            loadingScreenView.setProgressVisibility(false);
            showMultiGameLoadingScreen();
            // The WebView stays hidden behind the loading screen for 1500 ms while resizeWebView,
            // below, resizes it at once, so the page is not seen during the resize.
            webViewContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideMultiGameLoadingScreen();
                    webView.setVisibility(View.VISIBLE);
                }
            }, 1500);
            resizeWebView(isFullScreen);
        }
    }

    private void showMultiGameLoadingScreen() {
        loadingScreenView.show();
        isMultipleGamesSwitchingEnabled = false;
    }

    private void hideMultiGameLoadingScreen() {
        loadingScreenView.hide(true);
        isMultipleGamesSwitchingEnabled = true;
    }

    /**
     * With scale, the container takes half the display size in layout and is drawn at 2x: on a
     * 1080x1920 display it is laid out at 540x960 and fills the screen. Without scale it matches
     * the parent at 1x.
     */
    private void resizeWebView(boolean withScale) {
        if (withScale) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            webViewContainer.getLayoutParams().width = outMetrics.widthPixels / 2;
            webViewContainer.getLayoutParams().height = outMetrics.heightPixels / 2;
            webViewContainer.setScaleX(2.0f);
            webViewContainer.setScaleY(2.0f);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewContainer.setLayoutParams(params);
            webViewContainer.setScaleX(1.0f);
            webViewContainer.setScaleY(1.0f);
        }
    }

    /**
     * True when either axis is scaled, which is how onConfigurationChanged finds the current mode.
     */
    private boolean isWebViewScaled() {
        return webViewContainer.getScaleX() != 1.f || webViewContainer.getScaleY() != 1.f;
    }

    /**
     * On API 19 and above the script runs with evaluateJavascript and its result is ignored; older
     * versions run it through a javascript: URL wrapped in a function.
     */
    private void executeJs(String js) {
        if(Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:(function(){" + js + "})()");
        }
    }

    /**
     * Back walks the client's own back stack first; only when it is empty does the presenter
     * handle Back.
     */
    @Override
    public void onBackPressed() {
        if (unifiedWebViewClient.canGoBack()) {
            unifiedWebViewClient.goBack(webView);
        } else {
            presenter.onBackButtonClicked();
        }
    }

    @Override
    public void onFinishing() {
    }

    /**
     * Request 4 comes from the error dialogs and finishes the window; request 6 is the exit dialog
     * and goes on to the adviser only when buttonType is 107; every other id is passed to the
     * activity.
     */
    @Override
    public void onAlertButtonClicked(int requestId, int buttonType, Bundle extras) {
        switch (requestId) {
            case 4:
                gameWrapper().finishGame(gameWindowId);
                break;
            case 6:
                if (buttonType == 107) {
                    showGameAdviser();
                }
                break;
            default:
                gameWrapper().onAlert(requestId, buttonType, extras);
        }
    }

    /**
     * The activity runs its regulation step and then the callback: the adviser opens if this game
     * has one and the lobby allows it on exit, otherwise the window closes.
     */
    private void showGameAdviser() {
        gameWrapper().closeGameWithRegulation(() -> {
            if (hasGameAdviser && lobby.shouldShowGameAdvisorOnExit()) {
                gameWrapper().openGameAdvisor(gameId, true);
            } else {
                closeGame();
            }
        });
    }

    /**
     * The stored window session id is removed before the window is finished.
     */
    private void closeGame() {
        presenter.removeWindowSessionId(getActivity(), gameId);
        gameWrapper().finishGame(gameWindowId);
    }

    @Override
    public void onAlertCheckBoxStateChanged(int requestId, boolean isChecked) {
    }

    @Override
    public void onAlertUrlClicked(int requestId, String url) {
        //Not using at this moment
    }

    @Override
    public void onLoggedIn() {
        presenter.onLoggedIn();
    }

    /**
     * A cancel with the close flag closes this window; an OK launches the game the adviser chose,
     * tagged with the source; a cancel without the flag keeps the current game open.
     */
    @Override
    public void onGameAdvisorResult(int resultCode, Intent data, boolean closeGame) {
        if (resultCode == Activity.RESULT_CANCELED && closeGame) {
            closeGame();
        } else if (resultCode == Activity.RESULT_OK) {
            Map<String, String> params = new HashMap<>();
            params.put("{source}", "Game Advisor");
            startGameFromResultIntent(data, params);
        }
    }

    /**
     * A result without a gameID extra launches nothing.
     */
    private void startGameFromResultIntent(Intent data, Map<String, String> analyticsParams) {
        String gameId = data.getStringExtra("gameID");
        if (gameId != null) {
            gameWrapper().launchNgmGameWithRegulationCheck(new LaunchGameParams().gameId(gameId).analyticParams(analyticsParams));
        }
    }

    @Override
    public void setQuickSwitchEnabled(boolean isEnabled) {
    }

    @Override
    public boolean isSupportBothScreenOrientations() {
        return true;
    }

    @Override
    public boolean isMultiGameSwitchingEnabled() {
        return isMultipleGamesSwitchingEnabled;
    }

    /**
     * False while the game is busy or whenever the presenter is in redirect mode.
     */
    @Override
    public boolean isGameNotBusy() {
        return canShowMessages.get() && !presenter.isRedirectMode();
    }

    private void showPendingMessages(boolean isBusy) {
        if (!isBusy) {
            toasterMessageManager.processPendingMessages();
            popupMessageManager.processPendingMessages();
        }
    }

    /**
     * Forwards WebView page events to the presenter while it exists and ignores empty and
     * blank-page URLs.
     */
    private UnifiedWebViewClient.StateChangedListener webViewStateChangedListener = new UnifiedWebViewClient.StateChangedListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returns true when the load is taken over: either the presenter handles the URL, or
            // the game is ready and the URL opens through the lobby. For example, before
            // onGameReady a link the presenter does not handle returns false and loads in the
            // WebView.
            boolean isValidUrl = presenter != null && isLinkShouldBeHandled(url);
            boolean isOverridden = isValidUrl && presenter.shouldOverrideUrlLoading(url);
            if (!isOverridden) {
                if (isValidUrl && isGameReady) {
                    lobby.openUrl(getActivity(), "", url);
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (presenter != null && isLinkShouldBeHandled(url)) {
                presenter.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (presenter != null && isLinkShouldBeHandled(url)) {
                presenter.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (presenter != null) {
                presenter.onWebViewError();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        }

        @Override
        public void onPageTimeout() {
            if (presenter != null) {
                presenter.onPageTimeout();
            }
        }

        // Rejects null or empty URLs and about:blank.
        private boolean isLinkShouldBeHandled(String url) {
            return !TextUtils.isEmpty(url) && !ABOUT_BLANK_URL.equals(url);
        }
    };

    /**
     * Callbacks for post messages parsed by the client platform handler; they run from the
     * subscription made in onStart.
     */
    private ClientPlatform htmlPlatformMessagesHandler = new ClientPlatform() {
        @Override
        public void showGameLoadingProgress(int receivedBytes) {
            Logger.d("showGameLoadingProgress - " + receivedBytes);
            loadingScreenView.setIndeterminate(false);
            loadingScreenView.setProgress(receivedBytes);
            loadingScreenView.show();
        }

        // Forwards autoplay start or stop to the activity.
        @Override
        public void showMultipleGamesWheel(boolean isAutoplayStart) {
            Logger.d("showMultipleGamesWheel,  isAutoplayStart" + isAutoplayStart);

            if(isAutoplayStart) {
                gameWrapper().onAutoPlayStarted();
            } else {
                gameWrapper().onAutoPlayStopped();
            }
        }

        // Updates the busy subject, which drives dialogs, messages and the session manager, and
        // reports the state for this window to the activity.
        @Override
        public void onGameBusy(boolean isBusy) {
            Logger.d("onGameBusy - " + isBusy);
            autoplayBusySubject.onNext(isBusy);
            gameWrapper().onGameStateChanged(gameWindowId, isBusy);
        }

        // Same path as the JavaScript bridge, so the id is stored whichever channel the page uses.
        @Override
        public void saveWindowId(String windowSessionId) {
            Logger.d("WindowSessionId = " + windowSessionId);
            HtmlGameFragment.this.saveWindowId(windowSessionId);
        }

        // "lobby" closes the game without a dialog; any other id is first sent to the presenter as
        // an event and then opened as game history or as an IMS page.
        @Override
        public void showPage(String pageId) {
            Logger.d("showPage - " + pageId);
            if (pageId.equals("lobby")) {
                closeGame(false);
            } else {
                presenter.sendEvent(pageId);

                if (UrlType.HISTORY.id().equals(pageId) || UrlType.GAME_HISTORY.id().equals(pageId)) {
                    lobby.openGameHistory(getActivity(), gameId);
                } else {
                    lobby.openImsPage(getActivity(), pageId);
                }
            }
        }

        // Answers the page with the sound enabling message built from the lobby's state.
        @Override
        public void onGameReadyTakeMessage() {
            Logger.d("onGameReadyTakeMessage");
            executeJs(String.format(SEND_POST_MESSAGE, clientPlatform.getSoundEnablingMessage(lobby)));
        }

        // Hides the loader and leaves it indeterminate for any later show. It also lets links open
        // through the lobby and shows the regulation clock according to the user game service's
        // mode.
        @Override
        public void onGameReady() {
            Logger.d("onGameReady");
            loadingScreenView.setIndeterminate(true);
            loadingScreenView.hide();
            isGameReady = true;
            regulationClockWrapper.showClockWidget(lobby.getUserGameService().isRealMode());
        }

        // Answers the page's request with every value saved through setLocalStorageValue, using
        // the protocol the page asked for.
        @Override
        public void onGetAllLocalStorageValuesRequest(String requestProtocol) {
            String message = clientPlatform.getAllLocalStorageValuesResponse(requestProtocol, lobby.getGamePreferences().getLocalStorageValues());
            Logger.d("onGetAllLocalStorageValuesRequest - " + message);
            executeJs(String.format(SEND_POST_MESSAGE, message));
        }

        // A logged-out user is sent to login; a logged-in user is switched to real mode and the
        // game is relaunched.
        @Override
        public void onPlayForReal() {
            Logger.d("onPlayForReal");
            if (!lobby.getUserInfo().isLoggedIn()) {
                gameWrapper().showLogin();
            } else {
                lobby.setGameMode(true);
                reload();
            }
        }

        @Override
        public void onGameLogOut() {
            Logger.d("onGameLogOut");
            closeGame();
        }

        // Stored in the lobby's game preferences, which onGetAllLocalStorageValuesRequest reads
        // back.
        @Override
        public void setLocalStorageValue(String key, String value) {
            Logger.d("setLocalStorageValue: key - " + key + ", value - " + value);
            lobby.getGamePreferences().saveLocalStorageValue(key, value);
        }

        @Override
        public void onLaunchGame(String gameId) {
            Logger.d("onLaunchGame: gameId - " + gameId);
            gameWrapper().launchGame(new LaunchGameParams().gameId(gameId));
        }

        @Override
        public void onGamePromptReload() {
            presenter.reload();
        }
    };

    /**
     * Builds the argument bundle that onCreate requires; the fragment must be created through this
     * method.
     */
    public static HtmlGameFragment newInstance(int gameWindowId, LobbyGameInfo gameInfo, boolean isRealMode, String brandName) {
        HtmlGameFragment gameFragment = new HtmlGameFragment();

        Bundle args = new Bundle();
        args.putInt(ID, gameWindowId);
        args.putParcelable(GAME_INFO, gameInfo);
        args.putBoolean(REAL_MODE, isRealMode);
        args.putString(BRAND_NAME, brandName);
        gameFragment.setArguments(args);
        return gameFragment;
    }

    /**
     * Depends only on the busy state and redirect mode; the argument does not change the result.
     */
    @Override
    public boolean canShowBonusMessage(boolean canShowInGameBusyState) {
        return canShowDialogs.get() && !presenter.isRedirectMode();
    }

    /**
     * Called from the bridge thread and from the post message handler; the presenter stores the id
     * for this game.
     */
    public void saveWindowId(String windowSessionId) {
        Logger.d("WindowSessionId = " + windowSessionId);
        presenter.saveWindowSessionId(getActivity(), gameId, windowSessionId);
    }

    /**
     * Resets busy to false; if the game was busy, the subscriber resumes the session manager and
     * flushes pending messages.
     */
    @Override
    public void onClose() {
        autoplayBusySubject.onNext(false);
    }

    @Override
    public void setLoadingView(boolean isLoading) {
        if(isLoading) {
            loadingScreenView.show();
        } else {
            loadingScreenView.hide();
        }
    }

    /**
     * Hides the subject behind an observable; each new subscriber gets the latest busy state at
     * once.
     */
    @Override
    public Observable<Boolean> getGameBusy() {
        return autoplayBusySubject.asObservable();
    }

    /**
     * Reports the presenter's redirect mode.
     */
    @Override
    public boolean isGpasGame() {
        return presenter.isRedirectMode();
    }

}
