/*
 * Shows a web page inside the app. On resume it asks the model for a URL, then either loads it in
 * the view or hands it to the external browser, and it reacts to the view's page, scheme, timeout
 * and download callbacks. Pages talk back through Htcmd commands: onStart registers one handler
 * per action name on the model and onStop removes them again. Login commands either open an
 * auto-login screen or log in directly, and that login's progress arrives as LoginEvents, which
 * are subscribed only while the screen is resumed. The fields hasResponse, isViewResumed and
 * lastLoginState decide whether a resume reloads the page and whether error dialogs appear now or
 * are deferred to a later resume.
 */
package com.bralevo.unified.externalpage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.gson.Gson;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.TrackerData;
import com.bralevo.middle.features.krise.KRiseHelper;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.model.config.CallbackUrlsConfig;
import com.bralevo.middle.model.config.UrlsConfig;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.commons.webkit.HtcmdDeepLinkHandler;
import com.bralevo.unified.commons.webkit.HtcmdMessage;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.login.LoginFragmentFactory;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Besides the contract presenter, this class is itself the handler registered for the generic
 * "command" action, and HeaderPresenter supplies the default back behaviour and lifecycle hooks it
 * calls through super.
 */
public class ExternalPagePresenter extends HeaderPresenter<ExternalPageContract.View, ExternalPageContract.Navigator> implements ExternalPageContract.Presenter, HtcmdCommandHandler {

    /**
     * Checked with String.matches, so the whole URL must match and the scheme must come first:
     * "mailto:x" matches, but a web URL that merely contains "mailto:" does not.
     */
    public static final String HANDLED_SCHEMES = "(tel:|sms:|smsto:|mms:|mmsto:|mailto:).*";
    /**
     * URLs matching this are reported as overridden by shouldOverrideUrlLoading, so the view does
     * not load them and nothing else is done with them.
     */
    private static final String IGNORE_SCHEMES = "(wvjbscheme:|file:).*";

    /**
     * Key looked up in UrlsConfig; its value is a URL fragment whose presence in a navigated URL
     * leads to logout when the view allows it.
     */
    private static final CharSequence SESSION_DROP_DOWN_REDIRECT = "session_drop_down_redirect";

    /**
     * Query parameter checked by isOpenInBrowser; the value comparison ignores case, so
     * openIn=Browser also counts.
     */
    private static final String OPEN_IN_PARAM = "openIn";
    private static final String BROWSER = "browser";

    private static final String TAG = ExternalPagePresenter.class.getSimpleName();

    private final ExternalPageContract.Model model;
    private MiddleLayer middleLayer;
    /**
     * Becomes true once getUrl answers, either way. While it is false, onResume requests the URL
     * again. Retry and deferred error dialogs reset it to false.
     */
    private boolean hasResponse;
    /**
     * Gates the dialogs in doIfViewResumedOrReset, since a dialog is not shown while the screen is
     * paused.
     */
    private boolean isViewResumed;
    private Subscription requestUrlSubscription;
    private Disposable requestServerTimeSubscription;
    /**
     * The constructor always overwrites this default with its argument.
     */
    private boolean reloadPageOnResumeAfterUserStateChanged = true;
    /**
     * Login state seen at the previous resume. It starts false, so the first resume can never take
     * the logged-out branch in onResume.
     */
    private boolean lastLoginState;
    private Subscription loginEventSubscription;
    /**
     * Built from the middle layer's deep link navigator and registered for the "deeplink" action.
     */
    private HtcmdDeepLinkHandler deepLinkHandler;

    /**
     * If the model forces the external browser or the URL asks for it, the screen is closed and
     * the URL opened outside. Otherwise it is loaded in the view, and the spinner is hidden when
     * loadUrl reports false.
     */
    private final Action1<String> onSuccess = new Action1<String>() {
        @Override
        public void call(String url) {
            hasResponse = true;
            if (model.openInExternalBrowser() || isOpenInBrowser(url)) {
                navigator.closeCurrentScreen();
                navigator.openUrlInBrowser(url);
            } else {
                if (!view.loadUrl(url)) {
                    view.hideProgressView();
                }
            }
        }
    };

    /**
     * Only GetUrlsException is inspected. NO_CONNECTION and URL_NOT_AVAILABLE get retry dialogs
     * with their own messages, and other errors go through onWebViewError. Throwables of other
     * types only mark the response as received.
     */
    private final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            hasResponse = true;
            if (throwable instanceof GetUrls.GetUrlsException) {
                final GetUrls.GetUrlsException getUrlsException = (GetUrls.GetUrlsException) throwable;
                if (getUrlsException.getError() == GetUrls.Error.NO_CONNECTION) {
                    // When paused, no dialog is shown; hasResponse is cleared instead, so the next
                    // onResume requests the URL again.
                    doIfViewResumedOrReset(new Action0() {
                        @Override
                        public void call() {
                            view.showRetryDialog(I18N.get("LOBBY_NO_INTERNET_MESSAGE"), 2);
                        }
                    });
                } else if (getUrlsException.getError() == GetUrls.Error.URL_NOT_AVAILABLE) {
                    doIfViewResumedOrReset(new Action0() {
                        @Override
                        public void call() {
                            view.showRetryDialog(I18N.get("LOBBY_URL_NOT_AVAILABLE_MESSAGE"), 4);
                        }
                    });
                } else {
                    onWebViewError();
                }
            }
        }
    };


    /**
     * The deep link handler needs the middle layer's navigator, so it is created here rather than
     * at field declaration.
     */
    public ExternalPagePresenter(ExternalPageContract.View view, ExternalPageContract.Navigator navigator, ExternalPageContract.Model externalPageModel, MiddleLayer middleLayer, boolean reloadPageOnResumeAfterUserStateChanged) {
        super(view, navigator);
        model = externalPageModel;
        this.middleLayer = middleLayer;
        this.reloadPageOnResumeAfterUserStateChanged = reloadPageOnResumeAfterUserStateChanged;
        this.deepLinkHandler = new HtcmdDeepLinkHandler(middleLayer.getDeepLinkNavigator());
    }

    @Override
    public void onStart() {
        // Each action name maps to one handler. "madeDeposit" and "madeFirstDeposit" share
        // depositHandler, which tells them apart by the command's action.
        model.registerHtcmdCommandHandler("command", this);
        model.registerHtcmdCommandHandler("login", registrationHandler);
        model.registerHtcmdCommandHandler("registersuccess", registrationSuccessHandler);
        model.registerHtcmdCommandHandler("goToHomePage", goToHomePageHandler);
        model.registerHtcmdCommandHandler("madeDeposit", depositHandler);
        model.registerHtcmdCommandHandler("madeFirstDeposit", depositHandler);
        model.registerHtcmdCommandHandler("registrationCompleted", registrationCompletedHandler);
        model.registerHtcmdCommandHandler("launchApp", launchAppHandler);
        model.registerHtcmdCommandHandler("changeTitle", changeTitleHtcmdCommandHandler);
        model.registerHtcmdCommandHandler("deeplink", deepLinkHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        isViewResumed = true;
        // Read before the checks below, which compare it with the state stored at the last resume.
        boolean isLoggedIn = middleLayer.getUserService().getUserState().isLoggedIn;

        // Loads when no answer has arrived yet, or when the login state changed since the last
        // resume and reloading is enabled. For example, if the page is loaded (hasResponse true,
        // lastLoginState false) and the user logs in elsewhere, then on return true != false and
        // the page is requested again.
        if (!hasResponse || (isLoggedIn != lastLoginState && reloadPageOnResumeAfterUserStateChanged)) {
            if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
                view.showProgressView();
            }
            // The subscription is kept so onPause can cancel a request still in flight.
            requestUrlSubscription = model.getUrl().subscribe(onSuccess, onError);
        }

        // the user was logged out while away from this page,
        // so navigate back to the main screen
        if (lastLoginState != isLoggedIn && lastLoginState) {
            // navigation should be invoked after returning from this method,
            // this is meant by posting this action in the UI thread
            new Handler().post(() -> {
                navigator.goToMainScreen();
            });
        }
        // Subscribed on every resume and cancelled in onPause, so login events reach this
        // presenter only while it is resumed.
        subscribeToLoginEvents();

        // Must stay last, since both checks above need the previous value.
        lastLoginState = isLoggedIn;
    }

    @Override
    public void onPause() {
        super.onPause();
        isViewResumed = false;
        // Cancelling an unanswered request leaves hasResponse false, so the next resume issues it
        // again.
        if (requestUrlSubscription != null) {
            requestUrlSubscription.unsubscribe();
        }
        if (requestServerTimeSubscription != null && !requestServerTimeSubscription.isDisposed()) {
            requestServerTimeSubscription.dispose();
        }
        unsubscribeFromLoginEvents();
    }

    @Override
    public void onStop() {
        // Handlers are removed by instance, mirroring the registrations in onStart.
        model.unregisterHtcmdCommandHandler(this);
        model.unregisterHtcmdCommandHandler(registrationHandler);
        model.unregisterHtcmdCommandHandler(depositHandler);
        model.unregisterHtcmdCommandHandler(registrationCompletedHandler);
        model.unregisterHtcmdCommandHandler(registrationSuccessHandler);
        model.unregisterHtcmdCommandHandler(goToHomePageHandler);
        model.unregisterHtcmdCommandHandler(launchAppHandler);
        model.unregisterHtcmdCommandHandler(changeTitleHtcmdCommandHandler);
        model.unregisterHtcmdCommandHandler(deepLinkHandler);
    }

    /**
     * Returns true to stop the view from loading the URL. The checks run in order: handled schemes
     * first, then the inactivity redirect, then the ignored schemes.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        UrlsConfig urlsConfig = middleLayer.getRepository().getUrlsConfig();
        String callInactivityUrl;
        // A missing config or key leaves the fragment empty, which the isEmpty test below treats
        // as switched off.
        if (urlsConfig != null && urlsConfig.containsKey(SESSION_DROP_DOWN_REDIRECT)) {
            callInactivityUrl = urlsConfig.get(SESSION_DROP_DOWN_REDIRECT);
        } else {
            callInactivityUrl = "";
        }

        // For example, "tel:123" is passed to the navigator and never loaded in the page.
        if (url.matches(HANDLED_SCHEMES)) {
            navigator.handleWebViewScheme(url);
            return true;
        } else if (!TextUtils.isEmpty(callInactivityUrl) && url.contains(callInactivityUrl) && view.shouldLogoutAfterLostConnection()) {
            middleLayer.getCookies().clear();
            middleLayer.getUserService().logout();
            navigator.goToMainScreen();
            return true;
        } else {
            // Ordinary http or https URLs give false here, so the view loads them; only
            // wvjbscheme: and file: URLs are swallowed.
            return url.matches(IGNORE_SCHEMES);
        }
    }

    /**
     * Returns the first entry whose matcher's non-null fields all match; a null field accepts
     * anything, and an entry without a matcher never matches. For example, a matcher with only
     * host set matches any path on that host. Exceptions are logged, and null is returned.
     */
    private CallbackUrlsConfig.CallbackUrl getCallbackUrl(String url) {
        try {
            // find the first callback url from the config that matches the loaded url
            CallbackUrlsConfig callbackUrlsConfig = middleLayer.getRepository().getCallbackUrlsConfig();
            if (callbackUrlsConfig != null && callbackUrlsConfig.getCallbackUrlList() != null) {
                List<CallbackUrlsConfig.CallbackUrl> urls = callbackUrlsConfig.getCallbackUrlList();
                Uri uri = Uri.parse(url);
                for (CallbackUrlsConfig.CallbackUrl callbackUrl : urls) {
                    if (callbackUrl != null) {
                        boolean isMatching = true;
                        CallbackUrlsConfig.Matcher matcher = callbackUrl.getMatcher();
                        if (matcher != null) {
                            // The else-if chain stops at the first failing field. Scheme, host and
                            // path are compared exactly with the parsed Uri, while inurl is a
                            // substring test on the raw URL.
                            if (matcher.scheme != null && !matcher.scheme.equals(uri.getScheme())) {
                                isMatching = false;
                            } else if (matcher.host != null && !matcher.host.equals(uri.getHost())) {
                                isMatching = false;
                            } else if (matcher.path != null && !matcher.path.equals(uri.getPath())) {
                                isMatching = false;
                            } else if (matcher.inurl != null && !url.contains(matcher.inurl)) {
                                isMatching = false;
                            }
                        } else {
                            isMatching = false;
                        }

                        if (isMatching) {
                            return callbackUrl;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * Only the OpenUrlInBrowser action has an effect: it opens the URL externally and then closes
     * this screen. The return value is the entry's cancelsNavigation flag.
     */
    private boolean handleCallbackUrlActon(CallbackUrlsConfig.CallbackUrl callbackUrl, String url) {
        if (callbackUrl.getAction() != null) {
            switch (callbackUrl.getAction()) {
                case OpenUrlInBrowser:
                    navigator.openUrlInBrowser(url);
                    navigator.closeCurrentScreen();
                    break;
            }
        }

        return callbackUrl.isCancelsNavigation();
    }

    @Override
    public void onPageStarted(String url) {
        // Shown on every page start when the regulation config asks for it, and hidden again in
        // onPageFinished.
        if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
            view.showProgressView();
        }
        CallbackUrlsConfig.CallbackUrl callbackUrlAction = getCallbackUrl(url);
        if (callbackUrlAction != null) {
            handleCallbackUrlActon(callbackUrlAction, url);
        }
    }

    @Override
    public void onPageFinished() {
        view.hideProgressView();
    }


    @Override
    public void onBackNavigation() {
        view.goBack();
    }

    @Override
    public void onForwardNavigation() {
        view.goForward();
    }

    @Override
    public void onCloseClicked() {
        navigator.closeCurrentScreen();
    }

    @Override
    public void backButtonClicked() {
        // A back URL is stored by the "login" command. If there is none, the stored login command
        // is replayed; if that is also absent, the header's default back applies.
        String storedBackUrl = model.getBackUrl();
        if (TextUtils.isEmpty(storedBackUrl)) {
            if (model.lastLoginCommand() != null) {
                doLogin(model.lastLoginCommand());
            } else {
                super.backButtonClicked();
            }
        } else {
            String backUrl = storedBackUrl;
            // Cleared before loading, so the next back press moves on to the stored login command
            // or the default back.
            model.setBackUrl(null);
            view.loadUrl(backUrl);
        }
    }

    /**
     * Returns true only when a back URL is stored. Otherwise false lets the caller do its default
     * back handling, even if a login command is stored.
     */
    @Override
    public boolean onSystemBackButtonPressed() {
        String storedBackUrl = model.getBackUrl();
        if (TextUtils.isEmpty(storedBackUrl)) {
            return false;
        } else {
            backButtonClicked();
            return true;
        }
    }

    @Override
    public void onRetryClicked() {
        if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
            view.showProgressView();
        }
        // Cleared so that, if the screen pauses before the answer arrives, the next resume
        // requests the URL again.
        hasResponse = false;
        requestUrlSubscription = model.getUrl().subscribe(onSuccess, onError);
    }

    @Override
    public void onOkClicked() {
        view.hideProgressView();
    }

    @Override
    public void onDownloadStarted(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Downloads are not handled in the view; the URL goes to the external browser.
        navigator.openUrlInBrowser(url);
    }

    @Override
    public void onWebViewError() {
        doIfViewResumedOrReset(new Action0() {
            @Override
            public void call() {
                view.showRetryDialog(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"), 1);
            }
        });
    }

    @Override
    public void onPageTimeout() {
        // Loading is stopped first so the page cannot finish behind the dialog; the spinner stays
        // under the retry dialog.
        doIfViewResumedOrReset(new Action0() {
            @Override
            public void call() {
                view.stopLoading();
                if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
                    view.showProgressView();
                }
                view.showRetryDialog(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"), 1);
            }
        });
    }

    @Override
    public void facebookRegistration(Activity activity) {
        // Runs on the activity's UI thread. On success the screen closes and auto-login starts
        // with the user name, with the session token passed in the external-token position. A
        // failure only hides the spinner.
        activity.runOnUiThread(() -> {
            view.showProgressView();
            middleLayer.getUserService().facebookRegistration(activity)
                    .subscribe(loginResult -> {
                        navigator.closeCurrentScreen();
                        navigator.showAutoLogin(loginResult.getUserName(), null, null, loginResult.getSessionToken(), null);
                    }, throwable -> view.hideProgressView());
        });
    }

    @Override
    public void requestServerTime() {
        // Success passes the offset result to the view and failure passes 0L. The subscription is
        // disposed in onPause.
        requestServerTimeSubscription = middleLayer.getUmsService().getServerTimeOffset().subscribe(OnServerTimeSuccess, OnServerTimeError);
    }

    @Override
    public void onOpenUrlInNewWindow(String url) {
        navigator.openUrlInBrowser(url);
    }

    @Override
    public void acceptTermsAndConditions(boolean accept) {
        // Declining hides the spinner, closes the screen and forces a logout; accepting only
        // reports acceptance to the user service.
        if (accept) {
            if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
                view.showProgressView();
            }
            middleLayer.getUserService().acceptTermsAndConditions();
        } else {
            view.hideProgressView();
            navigator.closeCurrentScreen();
            middleLayer.getUserService().forceLogout();
        }
    }

    @Override
    public void openGame(String gameId) {
        // Unknown game ids are ignored. A logged-out user with demo mode off is sent to login with
        // an after-login action carrying the game. Otherwise the game runs with source "map", in
        // real mode when the KRise mode equals its real mode.
        GameInfo gameInfo = middleLayer.getGamesRepository().getGame(gameId);
        if (gameInfo != null) {
            if (!middleLayer.getRepository().getFeatureConfig().isDemoModeEnabled() && !middleLayer.getUserService().getUserState().isLoggedIn) {
                navigator.showStandardLogin(LoginFragmentFactory.INSTANCE.buildAfterLoginAction(null, gameInfo, null, null, null));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("{source}", "map");
                middleLayer.runGame(view.getActivity(),
                        new LaunchGameParams().
                                gameId(gameId).
                                realMode(KRiseHelper.Companion.getModeReal().equals(KRiseHelper.Companion.getMode())).
                                analyticParams(params));
            }
        }
    }

    @Override
    public void onCloseKRiseScreen() {
        // Sends "map_closed" when the last visited KRise page equals the map and "shop_closed"
        // otherwise, and nothing when no page is recorded.
        if (KRiseHelper.Companion.getLastVisitedPage() != null) {
            middleLayer.getAnalytics().sendEvent(Events.just(KRiseHelper.Companion.getLastVisitedPage().equals(KRiseHelper.Companion.getMap()) ? "map_closed" : "shop_closed"));
        }
        onCloseClicked();
    }

    /**
     * Runs the action when resumed. Otherwise it clears hasResponse, so the URL is requested again
     * on the next resume instead of the action being shown late.
     */
    private void doIfViewResumedOrReset(Action0 action) {
        if (isViewResumed) {
            action.call();
        } else {
            hasResponse = false;
        }
    }

    /**
     * Handles "login". The backUrl parameter is decoded and resolved against the shown page, then
     * stored even when empty, which clears any older one. Without a back URL the login runs now.
     * With one, the command is kept and replayed by backButtonClicked or goToHomePage.
     */
    private final HtcmdCommandHandler registrationHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            String backUrl = decodeUrl(command.get("backUrl"));
            model.setBackUrl(backUrl);
            if (TextUtils.isEmpty(backUrl)) {
                doLogin(command);
            } else {
                model.storeLastLoginCommand(command);
            }
        }
    };

    private final HtcmdCommandHandler registrationSuccessHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            doLogin(command);
        }
    };

    /**
     * A stored login command takes precedence over simply returning to the main screen.
     */
    private final HtcmdCommandHandler goToHomePageHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            if (model.lastLoginCommand() != null) {
                doLogin(model.lastLoginCommand());
            } else {
                navigator.goToMainScreen();
            }
        }
    };

    /**
     * Chooses the analytics event by action, ignoring case; an action that is neither deposit name
     * sends nothing.
     */
    private final HtcmdCommandHandler depositHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            AnalyticsEvent event = null;
            if ("madeFirstDeposit".equalsIgnoreCase(command.getAction())) {
                event = Events.just("first_deposit_successful");
            } else if ("madeDeposit".equalsIgnoreCase(command.getAction())) {
                event = Events.just("deposit_successful");
            }
            if (event != null) {
                String amount = "";
                String currency = "";
                middleLayer.getAnalytics().sendEvent(event
                        .withPlaceholder("{amount}", amount)
                        .withPlaceholder("{currency}", currency));
            }
        }
    };

    private final HtcmdCommandHandler registrationCompletedHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            // Goes to the main screen first, then shows the registration message.
            navigator.goToMainScreen();
            navigator.showSuccessfulRegistrationMessage();
        }
    };

    private final HtcmdCommandHandler launchAppHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            navigator.launchApp(false);
        }
    };

    private final HtcmdCommandHandler changeTitleHtcmdCommandHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            // The title is taken from the command's "title" parameter.
            view.setTitle(command.get("title"));
        }
    };

    private final Action1<String> onJSFacebookSuccess = new Action1<String>() {
        @Override
        public void call(String script) {
            view.evaluateJavascript(script);
        }
    };

    private final Consumer<Long> OnServerTimeSuccess = new Consumer<Long>() {
        @Override
        public void accept(Long dateInMillis) {
            view.showServerTime(dateInMillis);
        }
    };

    /**
     * Logs the enhanced Rx stack trace and still gives the view a value, 0L, so the time display
     * gets an answer either way.
     */
    private final Consumer<Throwable> OnServerTimeError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
            view.showServerTime(0L);
        }
    };

    /**
     * A URL with ?openIn=browser gives true. Without the parameter, getQueryParameter yields null,
     * and equalsIgnoreCase returns false.
     */
    private boolean isOpenInBrowser(String urlStr) {
        Uri url = Uri.parse(urlStr);
        return url != null && BROWSER.equalsIgnoreCase(url.getQueryParameter(OPEN_IN_PARAM));
    }

    /**
     * With auto-login off, cookies are cleared and the screen closes. An already logged-in user
     * gets nothing. Otherwise the credentials, temptoken, token and redirect_url are read from the
     * command, the redirect is decoded and resolved against the shown page, and auto-login opens
     * with extras for the cashier, the current game, the redirect and registration tracking.
     */
    private void doLogin(Htcmd command) {
        if (!middleLayer.getRepository().getFeatureConfig().isAutoLoginEnabled()) {
            middleLayer.getCookies().clear();
            navigator.closeCurrentScreen();
        } else if (!middleLayer.getRepository().getUserInfo().isLoggedIn()) {
            String userName = command.get("username");
            String password = command.get("password");
            String temptoken = command.get("temptoken");
            String externalToken = command.get("token");
            String redirectUrl = command.get("redirect_url");

            if (!TextUtils.isEmpty(redirectUrl)) {
                try {
                    // "UTF-8" is always supported, so the catch only satisfies the checked
                    // exception.
                    redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                redirectUrl = Utils.handleRelativeUrl(redirectUrl, view.getShownUrl());
            }

            Bundle extras = new Bundle();
            extras.putBoolean("EXTRA_OPEN_CASHIER", model.isOpenCashierAfterSignUp());
            extras.putParcelable("EXTRA_GAME_INFO", model.getCurrentGame());
            extras.putString("REDIRECT_URL", redirectUrl);
            extras.putBoolean("TRACK_REGISTRATION", true);

            navigator.showAutoLogin(userName, password, temptoken, externalToken, extras);
        }
    }

    /**
     * Returns null or empty input unchanged; otherwise it URL-decodes the value and resolves a
     * relative result against the page currently shown.
     */
    private String decodeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            url = Utils.handleRelativeUrl(url, view.getShownUrl());
        }
        return url;
    }


    /**
     * Handles the "command" action. The "message" parameter is parsed from JSON into HtcmdMessage,
     * and only class id 6 is acted on. Its customer id, if present, updates the tracker before any
     * login step.
     */
    @Override
    public void onCommand(Htcmd command) {
        // the command carries login credentials, so only its action is logged
        Logger.d(TAG, command.getAction());
        String messageJson = command.get("message");
        HtcmdMessage htcmdMessage = new Gson().fromJson(messageJson, HtcmdMessage.class);
        switch (htcmdMessage.getClassId()) {
            case 6:
                if (!TextUtils.isEmpty(htcmdMessage.getCustomerID())) {
                    middleLayer.getAnalytics().getTracker().updateWithTrackerData(new TrackerData.Builder().setCustomerId(htcmdMessage.getCustomerID()).build());
                }
                if (!middleLayer.getRepository().getFeatureConfig().isAutoLoginEnabled()) {
                    middleLayer.getCookies().clear();
                    navigator.closeCurrentScreen();
                } else if (htcmdMessage.isStayOnPage()) {
                    model.stayOnPageAfterLogin(true);
                    unsubscribeFromLoginEvents();
                    subscribeToLoginEvents();
                    middleLayer.getUserService().login(htcmdMessage.getUsername(), htcmdMessage.getPassword());
                } else {
                    Bundle extras = new Bundle();
                    extras.putParcelable("EXTRA_GAME_INFO", model.getCurrentGame());
                    navigator.showAutoLogin(htcmdMessage.getUsername(), htcmdMessage.getPassword(), null, null, extras);
                }
                break;
        }
    }

    /**
     * Wraps the user service's login event stream with RxBridge and overwrites the stored
     * subscription. onPause and LoggedIn cancel it.
     */
    private void subscribeToLoginEvents() {
        loginEventSubscription = RxBridge.create(middleLayer.getUserService().getLoginEventObservable())
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        setLoginState(loginEvent);
                    }
                });
    }

    private void unsubscribeFromLoginEvents() {
        if (loginEventSubscription != null && !loginEventSubscription.isUnsubscribed()) {
            loginEventSubscription.unsubscribe();
        }
    }

    /**
     * Maps each login state to UI. Loading may show the spinner, Error returns to main and opens
     * login, ShowTermsAndConditions passes the event data to the view, whose answer comes back
     * through acceptTermsAndConditions, LoggedOut returns to main, and ForceUpdate opens the
     * update screen.
     */
    private void setLoginState(LoginEvent loginEvent) {
        Logger.d(TAG, loginEvent.toString());
        switch (loginEvent.loginState) {
            case Loading:
                if (middleLayer.getRepository().getRegulationConfig().isShowLoadingOnExternalWebPages()) {
                    view.showProgressView();
                }
                break;
            case LoggedIn:
                // Cancelled at LoggedIn, so later events are not seen until the next resume or
                // stay-on-page command subscribes again.
                unsubscribeFromLoginEvents();
                if (model.stayOnPageAfterLogin()) {
                    view.hideProgressView();
                } else {
                    navigator.goToMainScreen();
                }
                // Both analytics events carry the stored user name; on_sign_up also gets the
                // advertiser value as its promo code.
                UserInfo userInfo = middleLayer.getRepository().getUserInfo();
                String username = userInfo.getLoginCredentials().getUserName();
                middleLayer.getAnalytics().sendEvent(Events.just("autologin").withPlaceholder("{username}", username));
                middleLayer.getAnalytics().sendEvent(Events.just("on_sign_up")
                        .withPlaceholder("{username}", username)
                        .withPlaceholder("{promoCode}", userInfo.getAdvertiser())
                );
                break;
            case Error:
                navigator.goToMainScreen();
                navigator.showLogin();
                break;
            case ShowTermsAndConditions:
                view.hideProgressView();
                view.showTermsAndConditions(loginEvent.data);
                break;
            case LoggedOut:
                navigator.goToMainScreen();
                break;
            case ForceUpdate:
                navigator.navigateToForceUpdateScreen();
                break;
        }
    }
}
