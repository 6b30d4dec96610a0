/*
 * Shows a web page inside a header fragment, configured through fragment arguments that the nested
 * Builder writes. createPresenter reads those arguments, builds and configures the WebView and its
 * client, subscribes handlers to the client's message streams, and creates the model and
 * presenter. onViewCreated then attaches that WebView to the newly inflated layout and styles the
 * controls around it. Page events go from the client listener and chrome clients to the presenter,
 * which drives the page back through view methods such as loadUrl, showProgressView and
 * showRetryDialog. The instance is retained, so the WebView and subscriptions outlive view
 * recreation and are released only in onDestroy.
 */
package com.bralevo.unified.externalpage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.features.krise.KRiseHelper;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.settings.Settings;
import com.bralevo.nativeclient.view.ClockWidget;
import com.bralevo.unified.BackButtonSupportFragment;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.login.weblogin.WebLoginFragment;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.LoadingView;
import com.bralevo.utils.FeatureHelper;

import org.jetbrains.annotations.NotNull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the view side of the contract. It also receives alert button clicks, clicks on the
 * navigation panel buttons and system back presses, and forwards each one to the presenter.
 */
public class ExternalPageFragment extends HeaderFragment<ExternalPageContract.Presenter, ExternalPageContract.Navigator> implements ExternalPageContract.View, AlertButtonListener, View.OnClickListener, BackButtonSupportFragment {

    /**
     * Used as the header layout's scroll flags when the login panel is not sticky; in the sticky
     * case onViewCreated sets the flags to 0 instead.
     */
    public static final int HEADER_LAYOUT_SCROLL_FLAGS = 21;

    /**
     * Argument keys. Builder.setupArgs writes them and createPresenter and onCreate read them
     * back; ACTION holds an enum ordinal, not a name.
     */
    public static final String URL = "url";
    public static final String URL_ID = "urlId";
    public static final String TITLE = "title";
    public static final String WITH_NAVIGATION = "with_navigation";
    public static final String HIDE_SEARCH = "hide_search";
    public static final String CURRENT_GAME = "currentGame";
    public static final String QUERY = "query";
    public static final String ZOOM_SUPPORTED = "zoomSupported";
    public static final String HIDDEN_TIME_STATUS_BAR = "hidden_time_status_bar";
    public static final String RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED = "reloadPageOnResumeAfterUserStateChanged";
    public static final String OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER = "openNewWindowUrlsInExternalBrowser";
    public static final String ACTION = "action";

    /**
     * Keys for child styles that onViewCreated looks up in the screen's config style.
     */
    public static final String LOADING = "view:loading";
    public static final String PROGRESS = "progress";
    public static final String NAVIGATION_PANEL = "view:navigation_panel";
    public static final String BACK_NAVIGATION_BUTTON = "button:back_navigation_button";
    public static final String FORWARD_NAVIGATION_BUTTON = "button:forward_navigation_button";

    private static final String TAG = "ExternalPageFragment";

    private static final String CLOCK_FORMAT = "HH:mm";

    /**
     * Saved-state keys written in onSaveInstanceState; the first two restore panel and loading
     * visibility in onViewCreated.
     */
    public static final String NAV_BAR_VISIBLE = "NavBarVisible";
    public static final String LOADING_VIEW_VISIBLE = "LoadingViewVisible";
    public static final String RETRY_DIALOG = "retryDialog";

    /**
     * Button ids of the retry alert, told apart by the switch in onAlertButtonClicked, so they
     * must stay distinct.
     */
    public static final int ALERT_BUTTON_ID_CLOSE = 1;
    public static final int ALERT_BUTTON_ID_OK = 3;
    public static final int ALERT_BUTTON_ID_RETRY = 2;

    /**
     * ALERT_ID_RETRY tags the retry alert; FILECHOOSER_RESULTCODE is the request code that
     * onShowFileChooser starts the chooser with and onActivityResult checks.
     */
    public static final int ALERT_ID_RETRY = 1000;
    public static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Message strings from the page: the Facebook status command is matched exactly, and the
     * deposit actions are matched case-insensitively as the first field of an
     * "action:sum:currency" message.
     */
    public static final String ACTION_FB_LOGIN_STATUS = "checkFbLoginStatus";
    public static final String ACTION_FB_LOGIN_COMMAND = "login";
    public static final String ACTION_FIRST_DEPOSIT = "madeFirstDeposit";
    public static final String ACTION_DEPOSIT = "madeDeposit";

    /**
     * Saved-state key that carries the model's stay-on-page-after-login flag across recreation.
     */
    public static final String STAY_ON_PAGE_AFTER_LOGIN = "stayOnPageAfterLogin";

    /**
     * Created once in createPresenter and kept while views are recreated, because the instance is
     * retained; destroyed in onDestroy.
     */
    private WebView webView;
    private WebviewPermissionHandler webviewPermissionsHandler = new WebviewPermissionHandler();
    /**
     * Popup window opened by the page through DialogSupportChromeClient.onCreateWindow; null until
     * one is opened, and re-added to the new container when the view is recreated.
     */
    private WebView popupWebView;
    private String urlId;
    private String url;
    private String title;
    private Bundle query;
    private boolean withNavigation;
    private boolean hideSearch;
    /**
     * Set by stopLoading and cleared by every onPageStarted, so a finish event after a stop does
     * not reach the presenter.
     */
    private boolean stopped;
    private boolean hiddenTimeStatusBar;
    private UnifiedWebViewClient webViewClient;
    /**
     * Pending callback from onShowFileChooser; onActivityResult delivers the picked file, or null,
     * and then clears it.
     */
    private ValueCallback<Uri[]> fileChooserPathCallback;
    /**
     * Taken from the feature config; the clock shows only when this and hiddenTimeStatusBar are
     * both true.
     */
    private boolean shouldShowClock;
    private AppBarLayout appBarLayout;
    private View headerLayout;
    private LoadingView loadingView;
    private View navPanel;
    private ViewGroup webViewContainer;
    private ViewGroup popupWebViewContainer;
    private ClockWidget topClockWidget;
    private View backNavigationButton;
    private View forwardNavigationButton;
    /**
     * File Uri passed to the camera as its output; used as the result when the returned intent has
     * no data.
     */
    private Uri capturedImageURI;

    private com.bralevo.middle.MiddleLayer middleLayer;
    private Action action;
    private CompositeSubscription subscription;
    private ExternalPageModel model;

    /**
     * The cast is needed because withMenu is inherited from the base builder and returns the base
     * type.
     */
    public static Builder builderWithMenu() {
        return (Builder) new Builder().withNavigation().withMenu();
    }

    public static Builder builderWithBack() {
        return (Builder) new Builder().withNavigation().withBack();
    }

    /**
     * A string that URLUtil does not accept as a URL is treated as a url id, so forUrl("deposit")
     * gives the same fragment as forUrlId("deposit").
     */
    public static ExternalPageFragment forUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            return forUrlId(url);
        }
        return new Builder().withUrl(url).withNavigation().withBack().noSearch().build();
    }

    /**
     * When noHeader is false this falls back to the one-argument forUrl, so both paths give the
     * same options apart from the header.
     */
    public static ExternalPageFragment forUrl(String url, boolean noHeader) {
        if (!URLUtil.isValidUrl(url)) {
            return forUrlId(url);
        }
        return noHeader ?
                new Builder().withUrl(url).withNavigation().withBack().noSearch().noHeader().build() :
                forUrl(url);
    }

    public static Builder builder() {
        return (Builder) new Builder().withNavigation().withBack();
    }

    /**
     * No validity check here: Builder.withUrl itself turns a string that is not a URL into a url
     * id.
     */
    public static ExternalPageFragment forUrl(String title, String url) {
        return new Builder().withTitle(title).withNavigation().withUrl(url).withBack().noSearch().build();
    }

    public static ExternalPageFragment forUrlId(String urlId) {
        return new Builder().withUrlId(urlId).withNavigation().withBack().noSearch().build();
    }

    /**
     * Search is hidden by default through the four-argument overload.
     */
    public static ExternalPageFragment forUrl(String title, String url, boolean noDeposit) {
        return forUrl(title, url, noDeposit, true);
    }

    /**
     * The search button is removed only when noSearch is true; otherwise the base builder's
     * setting stands.
     */
    public static ExternalPageFragment forUrl(String title, String url, boolean noDeposit, boolean noSearch) {
        HeaderFragment.Builder<ExternalPageFragment> fragmentBuilder = new Builder().withTitle(title).withNavigation().withUrl(url).withBack().noDepositButton(noDeposit);
        if (noSearch) {
            fragmentBuilder.noSearch();
        }
        return fragmentBuilder.build();
    }

    public static ExternalPageFragment forUrlId(String title, String urlId, boolean noDeposit) {
        return forUrlId(title, urlId, noDeposit, true);
    }

    /**
     * Same as the url variant but keyed by url id; build() also drops the deposit button when the
     * id is the deposit type.
     */
    public static ExternalPageFragment forUrlId(String title, String urlId, boolean noDeposit, boolean noSearch) {
        HeaderFragment.Builder<ExternalPageFragment> fragmentBuilder = new Builder().withTitle(title).withUrlId(urlId).withNavigation().withBack().noDepositButton(noDeposit);
        if (noSearch) {
            fragmentBuilder.noSearch();
        }
        return fragmentBuilder.build();
    }

    /**
     * Unlike the other factories this one never calls withNavigation, so the back/forward panel
     * stays hidden, and hideSearch makes onViewCreated remove the search button.
     */
    public static ExternalPageFragment forSampleUrl(String title, String url, boolean hiddenTimeStatusBar) {
        return new Builder().withTitle(title).withUrl(url).hideSearch().hiddenTimeStatusBar(hiddenTimeStatusBar).withBack().noSubHeader().noSearch().build();
    }

    @Override
    protected MiddleLayer getMiddle() {
        return middleLayer;
    }

    @Override
    protected com.bralevo.unified.commons.menu.Action getAction() {
        return action;
    }

    /**
     * Runs before createPresenter. It expects arguments to be set, as Builder does, and suppresses
     * the header for the url id "krise".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().getString(URL_ID) != null && getArguments().getString(URL_ID).equals("krise")){
            this.noHeader = true;
        }
    }

    /**
     * Reads every argument, builds the WebView, client and subscriptions, and returns the
     * presenter; the view-state listener below checks for a null presenter because the client can
     * report events before this method returns.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected ExternalPageContract.Presenter createPresenter(Bundle savedInstanceState) {
        // Keeps this instance, its WebView and its presenter across configuration changes;
        // onDestroyView only detaches the WebView.
        setRetainInstance(true);
        urlId = getArguments().getString(URL_ID);
        url = getArguments().getString(URL);
        title = getArguments().getString(TITLE);
        query = getArguments().getBundle(QUERY);
        withNavigation = getArguments().getBoolean(WITH_NAVIGATION);
        hideSearch = getArguments().getBoolean(HIDE_SEARCH);
        hiddenTimeStatusBar = getArguments().getBoolean(HIDDEN_TIME_STATUS_BAR, false);
        boolean zoomSupported = getArguments().getBoolean(ZOOM_SUPPORTED);
        boolean reloadPageOnResumeAfterUserStateChanged = getArguments().getBoolean(RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED);
        // The action travels as an ordinal, and a missing key falls back to None's ordinal, so
        // reordering the Action enum changes what stored values mean.
        action = com.bralevo.unified.commons.menu.Action.values()[getArguments().getInt(ACTION, com.bralevo.unified.commons.menu.Action.None.ordinal())];

        boolean openNewWindowUrlInExternalBrowser = getArguments().getBoolean(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER);

        middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        Repository repository = middleLayer.getRepository();
        // The feature config may be null; then shouldShowClock keeps its default false and every
        // later config-gated feature stays off.
        if (repository.getFeatureConfig() != null) {
            shouldShowClock = repository.getFeatureConfig().shouldShowClockOnExternalPageFromGame();
        }

        webView = new NestedWebView(getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // The wide viewport is off by default and is turned back on only when zoom is supported.
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);

        if (zoomSupported) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDisplayZoomControls(true);
        }
        // With Facebook login enabled the page may open windows, which routes window.open to
        // onCreateWindow of the chrome client installed below.
        if (repository.getFeatureConfig() != null && (repository.getFeatureConfig().isLoginViaFbEnabled())) {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
        }
        // API 21 and up only: third-party cookies are accepted for this WebView and mixed
        // HTTP/HTTPS content loads in compatibility mode.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        HtcmdCommandParamsData htcmdCommandParamsData = null;
        if (repository.getCommandParamsMapping() != null) {
            htcmdCommandParamsData = repository.getCommandParamsMapping().getHtcmdCommandParamsData();
        }
        // The JavaScript interface is enabled only when the config says so; a null config counts
        // as disabled.
        webViewClient = new UnifiedWebViewClient(null, repository.getFeatureConfig() != null && repository.getFeatureConfig().isJsInterfaceEnabled(), htcmdCommandParamsData);
        webViewClient.injectJavaScriptInterface(webView);
        // Set again in onViewCreated; both assignments use the same listener field.
        webViewClient.setWebViewStateListener(webViewStateChangedListener);
        webViewClient.setIgnoreSslErrors(false);
        // Collects every Rx subscription made here; onDestroy unsubscribes them together.
        subscription = new CompositeSubscription();
        // With the feature on, the page's post messages are delivered on the main thread to a
        // KRiseHelper.RequestConsumer, which calls openGame, close or makeRequest; stream errors
        // are only logged.
        if ( repository.getFeatureConfig() != null && repository.getFeatureConfig().isKriseEnabled() ){
            webViewClient.injectPostMessageInterface(webView);
            subscription.add(webViewClient
                    .getPostMessagesObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new KRiseHelper.RequestConsumer() {
                                   @Override
                                   public void openGame( @NotNull String id ) {
                                       presenter.openGame(id);
                                   }

                                   @Override
                                    public void close() {
                                       presenter.onCloseKRiseScreen();
                                   }

                                   @Override
                                   public void makeRequest( @NotNull String command ) {
                                       // The command goes into "window.nw.sendToCP(%s);"
                                       // unchanged, so it must already be a valid JavaScript
                                       // expression, such as an object literal.
                                       executeJs( String.format( SEND_POST_MESSAGE, command ) );
                                   }
                               },
                            error -> Logger.e(error)));
        }
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        /*if FileChooserEnabled or if LoginViaFbEnable need custom WebChromeClient*/
        final boolean useWebChromeClient = repository.getFeatureConfig() != null && (repository.getFeatureConfig().isLoginViaFbEnabled() || repository.getFeatureConfig().isWebviewFileChooserEnabled());

        if (repository.getFeatureConfig() != null && useWebChromeClient) {

            // File access is enabled only in this branch, which also handles file choosing.
            webView.getSettings().setAllowFileAccess(true);
            //CustomWebChromeClient added to support such callback as onConsoleMessage.
            webView.setWebChromeClient(new DialogSupportChromeClient() {
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    onConsoleMessageRecieved(message, lineNumber, sourceID);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    onConsoleMessageRecieved(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                    return true;
                }

                public void onConsoleMessageRecieved(String message, int lineNumber, String sourceID) {
                    Logger.v( WebLoginFragment.class.getSimpleName(), message + " at " + sourceID + ":" + lineNumber);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onPermissionRequest(final PermissionRequest request) {
                    Logger.d("onPermissionRequest: " + request);
                    // The handler may ask for Android permissions; their result comes back through
                    // onRequestPermissionsResult.
                    webviewPermissionsHandler.handleWebviewPermissionRequest(request, ExternalPageFragment.this);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onPermissionRequestCanceled(PermissionRequest request) {
                    super.onPermissionRequestCanceled(request);

                    Logger.d("onPermissionRequestCanceled: " + request);
                }
            });
        } else if (openNewWindowUrlInExternalBrowser) {
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    boolean proceed = true;
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && result.getExtra() != null) {
                        presenter.onOpenUrlInNewWindow(result.getExtra());
                        proceed = false;
                    }
                    return proceed;
                }
            });
        }

        // The device print is injected into the page and listens on the same message stream as the
        // handlers below.
        middleLayer.getDevicePrint().inject(webView, webViewClient.getMessagesObservable());

        // Every subscriber gets every message string and ignores those that are not its own.
        subscription.add(webViewClient.getMessagesObservable().subscribe(onDeposit));
        subscription.add(webViewClient.getMessagesObservable().subscribe(onFacebookRegistration));
        // Up to 200 post messages are buffered while the consumer lags; if the buffer fills, Rx
        // signals an overflow error on this subscription.
        subscription.add(webViewClient.getPostMessagesObservable().onBackpressureBuffer( 200 ).subscribe(onKRiseEvent));

        GameInfo currentGame = getArguments().getParcelable(CURRENT_GAME);
        // The model gets the url id, the URL, the game and the query as the arguments supplied
        // them.
        model = new ExternalPageModel(getContext(), webViewClient, middleLayer, urlId, url, currentGame, query);
        // Restored only from saved state; a fresh fragment starts with false.
        model.stayOnPageAfterLogin(savedInstanceState != null && savedInstanceState.getBoolean(STAY_ON_PAGE_AFTER_LOGIN));
        return new ExternalPagePresenter(this, navigator, model, middleLayer, reloadPageOnResumeAfterUserStateChanged);
    }

    /**
     * Runs script through evaluateJavascript on KitKat and later and ignores its result; older
     * versions wrap it in an immediately invoked function inside a javascript: URL.
     */
    private void executeJs(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:(function(){" + js + "})()");
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The handler returns true when the request code was its own; other codes go to the base
        // class.
        if (!webviewPermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String getScreenName() {
        // Falls back to a fixed name when the url id is null or empty.
        return !TextUtils.isEmpty(urlId) ? urlId : "web_page";
    }

    @Override
    protected String getConfigType() {
        return "webview_navbar:external_page";
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_external_page, container, false);
    }

    /**
     * Runs on every view creation and reattaches the retained WebView, and any popup, to the new
     * layout.
     */
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the screen style exists; the child styles fetched from it may be null and are
        // checked before use.
        Style screenStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle("webview_navbar:external_page");

        Style backNavigationStyle = screenStyle.getContentStyle(BACK_NAVIGATION_BUTTON);
        Style forwardNavigationStyle = screenStyle.getContentStyle(FORWARD_NAVIGATION_BUTTON);
        Style loadingStyle = screenStyle.getContentStyle(LOADING);
        Style progressStyle = screenStyle.getContentStyle("progress:progress_");
        Style navigationPanelStyle = screenStyle.getContentStyle(NAVIGATION_PANEL);


        appBarLayout = (android.support.design.widget.AppBarLayout) findViewById(R.id.main_appbar);
        headerLayout =  findViewById(R.id.header_layout);

        headerView.addMode(1);
        // Removes search from both the header mode and the sub header.
        if (hideSearch) {
            headerView.removeMode(16);
            subHeaderView.hideSearchButton();
        }
        webViewClient.setWebViewStateListener(webViewStateChangedListener);
        webViewContainer = (ViewGroup) findViewById(R.id.externalPageWebViewContainer);
        popupWebViewContainer = (ViewGroup) findViewById(R.id.externalPagePopupWebViewContainer);
        // A view can have only one parent, so onDestroyView must remove the WebView before it is
        // added here again.
        webViewContainer.addView(webView);
        webView.setDownloadListener(downloadListener);

        if (popupWebView != null) {
            popupWebViewContainer.addView(popupWebView);
        }

        loadingView = (LoadingView)  findViewById(R.id.externalPageLoadingView);
        loadingView.getProgressView().setIndeterminate(true);
        navPanel =  findViewById(R.id.external_page_nav_panel);
        backNavigationButton =  findViewById(R.id.external_navigation_back);
        forwardNavigationButton =  findViewById(R.id.external_navigation_forward);
        topClockWidget = (ClockWidget) findViewById(R.id.clock_widget);

        backNavigationButton.setOnClickListener(this);
        forwardNavigationButton.setOnClickListener(this);

        StyleHelper.applyButtonStyle(backNavigationButton, backNavigationStyle);
        StyleHelper.applyButtonStyle(forwardNavigationButton, forwardNavigationStyle);

        if (loadingStyle != null) {
            // The layout background is cleared first, so the loading view shows only what the
            // style sets.
            loadingView.setBackground(null);
            StyleHelper.applyViewStyle(loadingView, loadingStyle);
        }
        if (progressStyle != null) {
            loadingView.getProgressView().applyStyle(progressStyle);
        }

        if (title != null) {
            headerView.setTitle(title);
        }

        // Enables back and forward according to the WebView history carried over from a previous
        // view.
        checkNavigationButtonsState();


        // After recreation the panel shows only if navigation is allowed and it was visible when
        // state was saved; a new view shows it only if there is history to move through.
        if (savedInstanceState != null) {
            navPanel.setVisibility(withNavigation && savedInstanceState.getBoolean(NAV_BAR_VISIBLE, false) ? android.view.View.VISIBLE : android.view.View.GONE);
            loadingView.setVisibility(savedInstanceState.getBoolean(LOADING_VIEW_VISIBLE, false) ? android.view.View.VISIBLE : android.view.View.GONE);
        } else {
            navPanel.setVisibility(withNavigation && (webView.canGoBack() || webView.canGoForward()) ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        // Without a panel style, navigation is switched off for the rest of the fragment's life,
        // which also stops hideProgressView from showing the panel.
        if (navigationPanelStyle != null) {
            StyleHelper.applyViewStyle(navPanel, navigationPanelStyle);
        } else {
            withNavigation = false;
            navPanel.setVisibility(android.view.View.GONE);
        }

        if (shouldShowClock && hiddenTimeStatusBar){
            showClock();
        }

        // A non-sticky header scrolls with the content; scroll flags of 0 keep it fixed.
        if (!middleLayer.getRepository().getFeatureConfig().isStickyLoginPanel()) {
            ((android.support.design.widget.AppBarLayout.LayoutParams) headerLayout.getLayoutParams()).
                    setScrollFlags(HEADER_LAYOUT_SCROLL_FLAGS);
        } else {
            ((android.support.design.widget.AppBarLayout.LayoutParams)headerLayout.getLayoutParams()).setScrollFlags(0);

        }
    }

    /**
     * With local time the clock gets a localized prefix and no offset; otherwise it may switch to
     * server time.
     */
    private void showClock() {
        Repository repository = middleLayer.getRepository();

        topClockWidget.setDateFormat(CLOCK_FORMAT);

        if(repository.getRegulationConfig().showLocalTime()){
            topClockWidget.setPrefix(I18N.get("GAMEUI_TOP_BAR_LOCAL_TIME_PREFIX"));
        } else {
            showServerTimeIfNeed();
        }
        topClockWidget.show();
        topClockWidget.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Asks the presenter for server time only when the feature is on, the user is logged in and
     * the setting is enabled; the answer arrives in showServerTime. Otherwise the offset is reset
     * to 0.
     */
    private void showServerTimeIfNeed() {
        Settings settings = middleLayer.getSettings();
        UserInfo userInfo = middleLayer.getRepository().getUserInfo();

        boolean hasServeTimeSettings = FeatureHelper.isSystemTimeEnabled(middleLayer.getRepository());
        if(hasServeTimeSettings && userInfo.isLoggedIn() && settings.isServerTimeEnabled()) {
            presenter.requestServerTime();
        } else {
            topClockWidget.setTimeOffset(0);
        }
    }

    @Override
    public void showServerTime(long serverTimeOffset){
        topClockWidget.setTimeOffset(serverTimeOffset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client and WebView are resumed and paused together with the fragment.
        webViewClient.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewClient.onPause();
        webView.onPause();
    }

    /**
     * Visibility is saved because it depends on load state that the new view cannot derive on its
     * own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(NAV_BAR_VISIBLE, navPanel.getVisibility() == android.view.View.VISIBLE);
        outState.putBoolean(LOADING_VIEW_VISIBLE, loadingView.getVisibility() == android.view.View.VISIBLE);
        outState.putBoolean(STAY_ON_PAGE_AFTER_LOGIN, model.stayOnPageAfterLogin());
    }

    /**
     * Only detaches the WebViews; they survive for the next view because the instance is retained.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webViewContainer.removeView(webView);
        if (popupWebView != null) {
            popupWebViewContainer.removeView(popupWebView);
        }
    }

    /**
     * Unsubscribes first so no message handler runs against a destroyed WebView, then destroys the
     * popup and the main WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (popupWebView != null) {
            popupWebView.destroy();
            popupWebView = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }


    @Override
    public boolean onSystemBackButtonPressed() {
        return presenter.onSystemBackButtonPressed();
    }

    @Override
    public void onClick(android.view.View view) {
        if (view == backNavigationButton) {
            presenter.onBackNavigation();
        } else if (view == forwardNavigationButton) {
            presenter.onForwardNavigation();
        }
    }

    @Override
    protected void onBackButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AndroidUtils.hideKeyboard(activity.getCurrentFocus());
        }
        super.onBackButtonClicked();
    }

    @Override
    public boolean loadUrl(String url) {
        Logger.d(TAG, "loadUrl: " + url);
        boolean urlIsNew = url != null && !url.equalsIgnoreCase(webView.getUrl());
        if (urlIsNew) {
            if (middleLayer.getRepository().getLicenseeEnvironmentConfig().needClearLocalStorage()) {
                WebStorage.getInstance().deleteAllData();
            }
            webView.loadUrl(url);
        }
        return urlIsNew;
    }

    @Override
    public void reload() {
        // Reloads the URL from the arguments, not webView.getUrl(), so any in-page navigation is
        // discarded. A page opened by url id has no such URL, so the WebView reloads its page.
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        } else {
            this.webView.reload();
        }
    }


    /**
     * Expands the app bar without animation and shows the panel only when navigation is on and
     * history exists.
     */
    @Override
    public void hideProgressView() {
        appBarLayout.setExpanded(true, false);
        headerLayout.requestLayout();
        loadingView.setVisibility(android.view.View.GONE);
        if (withNavigation && (webView.canGoBack() || webView.canGoForward())) {
            navPanel.setVisibility(android.view.View.VISIBLE);

            // make some space at the bottom of the webView equal to the height of the nav panel to ensure
            // div's at the bottom of the page will not be "hidden" by nav panel.
            navPanel.getViewTreeObserver().addOnGlobalLayoutListener( new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the padding is set once per call, using the
                    // panel height after layout.
                    navPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    webViewContainer.setPadding(webViewContainer.getPaddingLeft(), webViewContainer.getPaddingTop(), webViewContainer.getPaddingRight(), navPanel.getHeight());
                }
            });

        }
    }

    /**
     * The panel is hidden during loading and comes back only through hideProgressView.
     */
    @Override
    public void showProgressView() {
        headerLayout.requestLayout();
        navPanel.setVisibility(android.view.View.GONE);
        loadingView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    /**
     * Mode 1 gives Close and Retry, mode 2 gives Close and OK, and mode 4 gives a single OK button
     * that carries the Close id, so pressing it reaches onCloseClicked. Any other mode shows the
     * message with no buttons set here.
     */
    @Override
    public void showRetryDialog(String message, int mode) {
        Alert.Builder dialogBuilder = Alert.builder().requestId(ALERT_ID_RETRY).message(message);
        switch (mode) {
            case 1:
                dialogBuilder
                        .negativeButtonId(ALERT_BUTTON_ID_CLOSE).negativeButton(I18N.get("LOBBY_POPUP_CLOSE"))
                        .positiveButtonId(ALERT_BUTTON_ID_RETRY).positiveButton(I18N.get("LOBBY_POPUP_RETRY"));
                break;
            case 2:
                dialogBuilder
                        .negativeButtonId(ALERT_BUTTON_ID_CLOSE).negativeButton(I18N.get("LOBBY_POPUP_CLOSE"))
                        .positiveButtonId(ALERT_BUTTON_ID_OK).positiveButton(I18N.get("LOBBY_BUTTON_OK"));
                break;
            case 4:
                dialogBuilder
                        .positiveButtonId(ALERT_BUTTON_ID_CLOSE).positiveButton(I18N.get("LOBBY_BUTTON_OK"));
                break;

        }
        dialogBuilder.show(getChildFragmentManager(), RETRY_DIALOG);
    }

    @Override
    public void stopLoading() {
        // Marking the fragment stopped keeps the following onPageFinished from reaching the
        // presenter until the next page starts.
        if (webView != null) {
            stopped = true;
            webView.stopLoading();
        }
    }

    @Override
    public String getShownUrl() {
        return webView.getUrl();
    }

    @Override
    public void onAlertButtonClicked( int requestId, int buttonType, Bundle extras) {
        if (requestId == ALERT_ID_RETRY) {
            switch (buttonType) {
                case ALERT_BUTTON_ID_RETRY:
                    presenter.onRetryClicked();
                    break;
                case ALERT_BUTTON_ID_OK:
                    presenter.onOkClicked();
                    break;
                case ALERT_BUTTON_ID_CLOSE:
                    presenter.onCloseClicked();
                    break;
            }
        }
        // 18 is the request id of the terms alert from showTermsAndConditions; a buttonType of 0
        // counts as accept and any other value as decline.
        if( requestId == 18 ){
            presenter.acceptTermsAndConditions( buttonType == 0 );
        }
    }

    private void checkNavigationButtonsState() {
        backNavigationButton.setEnabled(webView.canGoBack());
        forwardNavigationButton.setEnabled(webView.canGoForward());
    }

    /**
     * Posted to the WebView's queue, so it can be called from any thread. Before KitKat the script
     * string is loaded as a URL.
     */
    @Override
    public void evaluateJavascript(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        public void onReceiveValue(String s) {
                        }
                    });
                } else {
                    webView.loadUrl(script);
                }
            }
        });
    }

    @Override
    public boolean shouldLogoutAfterLostConnection() {
        return getResources().getBoolean( R.bool.logoutAfterLostConnection );
    }

    /**
     * Storing the title stops onPageFinished from replacing it with the page's own title.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
        headerView.setTitle(title);
    }

    @Override
    public void showTermsAndConditions(String data) {
        // Tagged with request id 18, which onAlertButtonClicked matches to report the user's
        // choice.
        Alert.builder()
                .requestId(18)
                .title(I18N.get("LOBBY_TEXT_TERMS_AND_CONDITIONS"))
                .contentUrl(data)
                .positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
                .negativeButton(I18N.get("LOBBY_POPUP_DECLINE"))
                .show( getChildFragmentManager(), null );
    }

    @Override
    protected boolean fragmentCanSuspendDialog() {
        return true;
    }

    /**
     * A result other than OK gives the chooser callback null, since the WebView needs a value
     * before it can show another chooser. On OK, a picked file comes from the intent data, and a
     * camera capture, which returns no data, uses capturedImageURI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)  {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode != Activity.RESULT_OK) {
            if (fileChooserPathCallback != null) {
                fileChooserPathCallback.onReceiveValue(null);
                fileChooserPathCallback = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (fileChooserPathCallback == null) return;
                final Uri result[] = new Uri[]{(intent == null || intent.getData() == null)? capturedImageURI : intent.getData()};
                fileChooserPathCallback.onReceiveValue(result);
            }
            fileChooserPathCallback = null;
        }
    }

    /**
     * Handles popup windows and file choosing; the anonymous subclasses add console logging and
     * permission handling.
     */
    private class DialogSupportChromeClient extends WebChromeClient {

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Each call makes a new popup on the application context and replaces the popupWebView
            // reference.
            popupWebView = new WebView(getActivity().getApplicationContext());
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new UnifiedWebViewClient(null, middleLayer.getRepository().getFeatureConfig().isJsInterfaceEnabled()));
            popupWebView.setWebChromeClient( new DialogSupportChromeClient() {
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    onConsoleMessageRecieved(message, lineNumber, sourceID);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    onConsoleMessageRecieved(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                    return true;
                }

                public void onConsoleMessageRecieved(String message, int lineNumber, String sourceID) {
                    Logger.v( WebLoginFragment.class.getSimpleName(), message + " at " + sourceID + ":" + lineNumber);
                }
            } );
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            popupWebViewContainer.addView(popupWebView);

            // Hands the new WebView to the caller through the transport; sendToTarget finishes
            // opening the window.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Only the current popup is hidden and detached; it stays alive until onDestroy
            // destroys it.
            if (window == popupWebView) {
                popupWebView.setVisibility(android.view.View.GONE);
                popupWebViewContainer.removeView(popupWebView);
            }
        }

        /**
         * Handling input[type="file"] requests.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Offers any openable file type, with camera capture as an extra first choice; the
            // result comes back in onActivityResult under FILECHOOSER_RESULTCODE.
            fileChooserPathCallback = filePathCallback;


            PhotoStorageWrapper photoStorageWrapper = new PhotoStorageWrapper();

            String packageName = getActivity().getApplicationContext().getPackageName();

            // The camera writes into this file, and onActivityResult returns its Uri when the
            // intent has no data.
            capturedImageURI = Uri.fromFile(photoStorageWrapper.getImageFile(packageName));
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // Create the chooser
            Intent chooserIntent = Intent.createChooser(i, "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            return true;
        }


    }


    /**
     * Expects exactly three colon-separated fields. "madeDeposit:25.00:EUR" splits into action,
     * sum "25.00" and currency "EUR" and sends deposit_successful with the login name; any other
     * field count is ignored, so a sum that contains a colon is dropped.
     */
    private final Action1<String> onDeposit = new Action1<String>() {
        @Override
        public void call(String event) {
            if (event == null) return;
            String[] data = event.split(":");
            if(data == null || data.length != 3) return;
            String action = data[0];
            String sum = data[1];
            String currency = data[2];

            if (ACTION_FIRST_DEPOSIT.equalsIgnoreCase(action)) {
                middleLayer.getAnalytics().sendEvent(Events.just("first_deposit_successful")
                                .withPlaceholder("{amount}", sum)
                                .withPlaceholder("{currency}", currency)
                );
            } else if (ACTION_DEPOSIT.equalsIgnoreCase(action)) {
                middleLayer.getAnalytics().sendEvent(Events.just("deposit_successful")
                                .withPlaceholder("{username}", middleLayer.getRepository().getUserInfo().getLoginCredentials().getLoginName())
                                .withPlaceholder("{amount}", sum)
                                .withPlaceholder("{currency}", currency)
                );
            }
        }
    };

    /**
     * Constants shared by the message handlers below; SEND_POST_MESSAGE is the script template
     * used by makeRequest.
     */
    private static final String FACEBOOK_REGISTRATION_COMMAND_DELIMITER = ":";
    private static final String SEND_POST_MESSAGE = "window.nw.sendToCP(%s);";
    private static final int FACEBOOK_REGISTRATION_ARGUMENT_COUNT = 2;
    private static final int FACEBOOK_COMMAND_PARAM = 0;
    private static final int FACEBOOK_LOGIN_PARAM = 1;
    private static final int FACEBOOK_PASSWORD_PARAM = 2;

    /**
     * Reacts only to an exact, case-sensitive match of the Facebook status command.
     */
    private final Action1<String> onFacebookRegistration = (command) -> {
        if (command != null && ACTION_FB_LOGIN_STATUS.equals(command)) {
            presenter.facebookRegistration(getActivity());
        }
    };

    /**
     * Runs the same case-sensitive check as onFacebookRegistration, but on the post-message
     * stream.
     */
    private final Action1<String> onKRiseEvent = (command) -> {
        if (command != null && ACTION_FB_LOGIN_STATUS.equals(command)) {
            presenter.facebookRegistration(getActivity());
        }
    };

    /**
     * Relays client events to the presenter; every call that reaches the presenter checks for null
     * first.
     */
    private UnifiedWebViewClient.StateChangedListener webViewStateChangedListener = new UnifiedWebViewClient.StateChangedListener() {

        @Override
        public void onPageTimeout() {
            if (presenter != null) {
                presenter.onPageTimeout();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return presenter != null && presenter.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            stopped = false;
            if (presenter != null) {
                presenter.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle()) && !(!TextUtils.isEmpty(url) && url.replace("http://", "").replace("https://", "").equalsIgnoreCase(view.getTitle()))) {
                setTitle(view.getTitle());
            }
            checkNavigationButtonsState();
            // checkNavigationButtonsState runs on every finish, even after a stop, so the buttons
            // follow the history.
            if (presenter != null && !stopped) {
                presenter.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (presenter != null) {
                presenter.onWebViewError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL error is reported to the presenter the same way as a load error.
            if (presenter != null) {
                presenter.onWebViewError();
            }
        }
    };

    /**
     * Downloads are handed to the presenter with every detail the WebView gives.
     */
    private DownloadListener downloadListener =  new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            presenter.onDownloadStarted(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    };

    /**
     * Collects options and writes them as arguments; each setter returns this for chaining.
     */
    public static class Builder extends HeaderFragment.Builder<ExternalPageFragment> {

        private String url;
        private String urlId;
        private String title;
        private Bundle query;
        private boolean withNavigation;
        private boolean hideSearch;
        private GameInfo gameInfo;
        private boolean zoomSupported;
        private boolean hiddenTimeStatusBar;
        private boolean reloadPageOnResumeAfterUserStateChanged;
        private boolean openNewWindowUrlInExternalBrowser;
        private Action action;

        /**
         * A string that is not a valid URL is stored as the url id and the url field is left
         * unchanged.
         */
        public Builder withUrl(String url) {
            Builder result = this;
            if (!URLUtil.isValidUrl(url)) {
                result = withUrlId(url);
            } else {
                this.url = url;
            }
            return result;
        }

        public Builder withUrlId(String urlId) {
            this.urlId = urlId;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withGameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public Builder withNavigation() {
            this.withNavigation = true;
            return this;
        }

        public Builder hideSearch() {
            this.hideSearch = true;
            return this;
        }

        public Builder withAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder withQuery(Bundle query) {
            this.query = query;
            return this;
        }

        public Builder withZoom() {
            this.zoomSupported = true;
            return this;
        }

        public Builder hiddenTimeStatusBar(boolean hiddenTimeStatusBar){
            this.hiddenTimeStatusBar = hiddenTimeStatusBar;
            return this;
        }

        public Builder reloadPageOnResumeAfterUserStateChanged( boolean flag ) {
            this.reloadPageOnResumeAfterUserStateChanged = flag;
            return this;
        }
        public Builder openNewWindowUrlInExternalBrowser( boolean value ) {
            this.openNewWindowUrlInExternalBrowser = value;
            return this;
        }



        /**
         * The action is written only when set; a missing key reads back as None in
         * createPresenter.
         */
        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            args.putString(URL, url);
            args.putString(URL_ID, urlId);
            args.putString(TITLE, title);
            args.putBoolean(WITH_NAVIGATION, withNavigation);
            args.putBoolean(HIDE_SEARCH, hideSearch);
            args.putParcelable(CURRENT_GAME, gameInfo);
            args.putBundle(QUERY, query);
            args.putBoolean(ZOOM_SUPPORTED, zoomSupported);
            args.putBoolean(HIDDEN_TIME_STATUS_BAR, hiddenTimeStatusBar);
            args.putBoolean(RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED, reloadPageOnResumeAfterUserStateChanged);
            args.putBoolean(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER, openNewWindowUrlInExternalBrowser);
            if(action != null) {
                args.putInt(ACTION, action.ordinal());
            }
        }

        @Override
        protected ExternalPageFragment createFragment() {
            return new ExternalPageFragment();
        }

        @Override
        public ExternalPageFragment build() {
            // The deposit page never shows its own deposit button; the url id is compared with the
            // deposit type's id ignoring case.
            if (urlId != null && urlId.equalsIgnoreCase(UrlType.DEPOSIT.id())) {
                noDepositButton();
            }

            return super.build();
        }
    }
}
