/*
 * Shows the licensee's login page in a WebView and turns the page's htcmd commands into presenter
 * calls. The page address comes from the middle layer's URL service; it is kept so that clearing
 * the password can load the page again. The shared WebLoginModel carries the cookie-login flag
 * that the presenter can read, and the fingerprint helper is the native one wrapped in a decorator
 * with the touch ID feature flag. Loading, page errors and timeouts drive the progress view and
 * the error text. The command handlers are registered in onViewCreated and removed in
 * onDestroyView, together with the URL request and the WebView.
 */
package com.bralevo.unified.login.weblogin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginFragment;
import com.bralevo.unified.login.BaseLoginPresenter;
import com.bralevo.unified.login.fingerprint.FingerPrintDecorator;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.login.fingerprint.common.NativeFingerprintHelperImpl;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Login through the licensee's login page. The page reports its outcome with htcmd commands:
 * "login" with a user name and a password, an external token or neither (the page's own session
 * cookies), "registration", "forgotPassword" and "goToHomePage".
 */
public class WebLoginFragment extends BaseLoginFragment<BaseLoginContract.Presenter, BaseLoginContract.Navigator>
        implements BaseLoginContract.View {

    private static final String LOG_TAG = WebLoginFragment.class.getSimpleName();

    private static final String STYLE_CONFIG_TYPE = "screen_login:login";

    /**
     * Parameter names read from htcmd commands; the username and token names are also removed from
     * the map of custom tokens.
     */
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_TOKEN = "token";

    private WebView webView;
    private UnifiedWebViewClient webViewClient;
    private LoadingView loadingView;
    private TextView errorText;
    /**
     * Built in createPresenter and handed to the presenter, so the cookie flag set here is seen
     * through the same object.
     */
    private WebLoginModel model;
    private Disposable urlRequest;
    /**
     * Null until the URL request succeeds; clearPassword does nothing before then.
     */
    private String loginUrl;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends BaseLoginFragment.Builder<WebLoginFragment> {
        @Override
        protected WebLoginFragment createFragment() {
            return new WebLoginFragment();
        }
    }

    @Override
    protected BaseLoginContract.Presenter createPresenter(Bundle savedInstanceState, GameInfo game, MenuItemWrapperStyle menuItemStyle,
                                                          Map<String, String> analyticsParams, GameTourModel gameTour,
                                                          FingerprintHelper.Model fingerprintModel, LoginPopupsManager loginPopupsManager) {
        MiddleLayer middleLayer = getMiddle();
        // The model is kept in a field because the login handler writes the cookie flag to it.
        model = new WebLoginModel(getContext(), game, getAction(), menuItemStyle, analyticsParams, gameTour);
        // The restored fingerprint model goes to the native helper, which uses it only when it is
        // a FingerprintModel and otherwise starts a new one; the decorator also gets whether touch
        // ID is enabled.
        fingerprintHelper = new FingerPrintDecorator(
                new NativeFingerprintHelperImpl(middleLayer.getFingerprintLogin(), this, fingerprintModel),
                middleLayer.getRepository().getFeatureConfig().isTouchIdEnabled());
        return new BaseLoginPresenter<>(middleLayer, fingerprintHelper, this, navigator, model, loginPopupsManager);
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_login, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerView != null) {
            headerView.setTitle(I18N.get("LOBBY_LOGIN_SCREEN_TITLE"));
        }
        errorText = findViewById(R.id.web_login_error);
        loadingView = findViewById(R.id.web_login_loading_view);
        loadingView.getProgressView().setIndeterminate(true);

        Repository repository = getMiddle().getRepository();
        HtcmdCommandParamsData paramsData = repository.getCommandParamsMapping() != null
                ? repository.getCommandParamsMapping().getHtcmdCommandParamsData() : null;
        // The command parameter mapping is null when the repository has none; the client also gets
        // the feature flag for the JavaScript interface.
        webViewClient = new UnifiedWebViewClient(null, repository.getFeatureConfig().isJsInterfaceEnabled(), paramsData);
        webViewClient.setWebViewStateListener(stateListener);
        webViewClient.registerHtcmdCommandHandler("login", loginHandler);
        webViewClient.registerHtcmdCommandHandler("registration", registrationHandler);
        webViewClient.registerHtcmdCommandHandler("forgotPassword", forgotPasswordHandler);
        webViewClient.registerHtcmdCommandHandler("goToHomePage", closeHandler);

        webView = findViewById(R.id.web_login_web_view);
        // The page has to run script for its commands and the injected interface to work; DOM
        // storage is enabled for the page as well.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webViewClient.injectJavaScriptInterface(webView);
        webView.setWebViewClient(webViewClient);

        // The WebView and client must be set up before this, since the URL callback loads straight
        // into the WebView.
        loadLoginPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the WebView with the fragment stops its work while the screen is
        // not shown; the client gets the same calls.
        webView.onResume();
        webViewClient.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webViewClient.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the request keeps a late URL callback from loading into the WebView after it
        // is destroyed and set to null.
        if (urlRequest != null) {
            urlRequest.dispose();
        }
        // The same handler objects are passed here as were registered, so each registration is
        // removed.
        webViewClient.unregisterHtcmdCommandHandler(loginHandler);
        webViewClient.unregisterHtcmdCommandHandler(registrationHandler);
        webViewClient.unregisterHtcmdCommandHandler(forgotPasswordHandler);
        webViewClient.unregisterHtcmdCommandHandler(closeHandler);
        webView.stopLoading();
        webView.destroy();
        webView = null;
    }

    private void loadLoginPage() {
        // Progress stays on until the page finishes loading or an error is shown.
        setProgressIndicator(true);
        // The login URL is asked for with no extra parameters.
        urlRequest = getMiddle().getUrls().getUrl(UrlType.LOGIN.id(), new HashMap<String, String>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // Kept for clearPassword, which loads this same address again.
                    loginUrl = url;
                    webView.loadUrl(url);
                }, throwable -> {
                    Logger.e(LOG_TAG, "Login page is not available", throwable);
                    // showError also ends the progress started above.
                    showError(I18N.get("LOBBY_URL_NOT_AVAILABLE_MESSAGE"));
                });
    }

    @Override
    public void setProgressIndicator(boolean active) {
        super.setProgressIndicator(active);
        // The views are checked because this can run before onViewCreated has found them.
        if (loadingView != null) {
            loadingView.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (active && errorText != null) {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String error) {
        // Any error ends the progress first, so the spinner never stays over an error.
        setProgressIndicator(false);
        errorText.setText(AndroidUtils.fromHtml(error));
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    /**
     * The password lives in the page's own form, so the page is loaded again to empty it.
     */
    @Override
    public void clearPassword() {
        if (webView != null && loginUrl != null) {
            webView.loadUrl(loginUrl);
        }
    }

    private final HtcmdCommandHandler loginHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            String username = command.get(PARAM_USERNAME);
            String password = command.get(PARAM_PASSWORD);
            String token = command.get(PARAM_TOKEN);
            setProgressIndicator(true);
            // A non-empty password wins over a token; only when both are empty does the login fall
            // back to the page's cookies.
            if (!TextUtils.isEmpty(password)) {
                presenter.doLogin(username, password);
            } else if (!TextUtils.isEmpty(token)) {
                // All other command parameters travel as custom tokens; for example, parameters
                // username, token and site leave only site in the map.
                Map<String, String> customTokens = new HashMap<>(command.getParams());
                customTokens.remove(PARAM_USERNAME);
                customTokens.remove(PARAM_TOKEN);
                presenter.doLoginByExternalToken(username, token, customTokens);
            } else {
                // The flag is set before the presenter call, so the presenter can see that this
                // login used cookies.
                model.setLoginWithCookies(true);
                presenter.doLoginByCookies(username);
            }
        }
    };

    private final HtcmdCommandHandler registrationHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            presenter.registrationButtonClicked();
        }
    };

    private final HtcmdCommandHandler forgotPasswordHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            // The user name from the command, possibly null, goes on to the forgot-password
            // screen.
            presenter.forgotPasswordButtonClicked(command.get(PARAM_USERNAME));
        }
    };

    private final HtcmdCommandHandler closeHandler = new HtcmdCommandHandler() {
        @Override
        public void onCommand(Htcmd command) {
            // The page's home command acts like the back button.
            presenter.backButtonClicked();
        }
    };

    private final UnifiedWebViewClient.StateChangedListener stateListener = new UnifiedWebViewClient.StateChangedListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // False for every URL, so this listener takes over no page loads.
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Only the spinner is shown here; the base progress state and any error text are left
            // as they are.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // the page is there: the progress of loadLoginPage ends, so back leaves the screen again
            setProgressIndicator(false);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Load errors, SSL errors and timeouts all end in the same no-internet message.
            showError(I18N.get("LOBBY_NO_INTERNET_MESSAGE"));
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            showError(I18N.get("LOBBY_NO_INTERNET_MESSAGE"));
        }

        @Override
        public void onPageTimeout() {
            showError(I18N.get("LOBBY_NO_INTERNET_MESSAGE"));
        }
    };
}
