/*
 * Groups the interfaces of the external web page screen. View covers web navigation, progress,
 * retry dialog, terms and server time. Model supplies the URL, back URL, login-related flags and a
 * registry of Htcmd command handlers. Presenter takes web view callbacks and user actions on top
 * of the header presenter, and Navigator opens URLs in a browser or handles web view schemes. Int
 * constants give the retry dialog modes.
 */
package com.bralevo.unified.externalpage;

import android.app.Activity;

import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Single;

public final class ExternalPageContract {

    public interface View extends IView {

        void setTitle(String title);

        void goBack();

        void stopLoading();

        void goForward();

        void reload();

        void showProgressView();

        void hideProgressView();

        String getShownUrl();

        boolean loadUrl(String url);

        /**
         * mode is one of RetryMode, OkMode or CloseMode defined below.
         */
        void showRetryDialog(String message, @RetryModes int mode);

        void showTermsAndConditions(String url);

        void showServerTime(long timeInMillis);

        Activity getActivity();

        boolean shouldLogoutAfterLostConnection();

        void evaluateJavascript(String script);
    }

    public interface Model {

        boolean openInExternalBrowser();

        boolean isOpenCashierAfterSignUp();

        /**
         * The URL is delivered asynchronously as a Single, not returned directly.
         */
        Single<String> getUrl();

        GameInfo getCurrentGame();

        String getBackUrl();

        void setBackUrl(String backUrl);

        boolean stayOnPageAfterLogin();

        void stayOnPageAfterLogin(boolean stayOnPageAfterLogin);

        /**
         * Keeps a login command so lastLoginCommand can return it later.
         */
        void storeLastLoginCommand(Htcmd command);

        Htcmd lastLoginCommand();

        /**
         * Handlers are registered by command name and removed by handler instance.
         */
        void registerHtcmdCommandHandler(String commandName, HtcmdCommandHandler handler);

        void unregisterHtcmdCommandHandler(HtcmdCommandHandler handler);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void onOpenUrlInNewWindow(String url);

        void onPageStarted(String url);

        void onPageFinished();

        void onWebViewError();

        void requestServerTime();

        boolean shouldOverrideUrlLoading(String url);

        void openGame(String gameId);

        void onForwardNavigation();

        void onBackNavigation();

        boolean onSystemBackButtonPressed();

        void onDownloadStarted(String url, String userAgent, String contentDisposition,
                               String mimetype, long contentLength);

        void onRetryClicked();

        void onOkClicked();

        void onCloseClicked();

        void facebookRegistration(Activity activity);

        void acceptTermsAndConditions(boolean accept);

        void onCloseKRiseScreen();

        void onPageTimeout();
    }

    public interface Navigator extends HeaderContract.Navigator {

        void openUrlInBrowser(String url);

        void handleWebViewScheme(String url);
    }

    /**
     * Each mode is a distinct power of two: 1, 2 and 4.
     */
    public static final int RetryMode = 1;
    public static final int OkMode = 2;
    public static final int CloseMode = 4;

    /**
     * Source retention: the annotation is dropped at compile time and only marks int parameters
     * such as showRetryDialog's mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RetryModes {
    }
}
