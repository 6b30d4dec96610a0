/*
 * A flag passed in from saved state guards the one-time start. Each onStart subscribes to login
 * events on the main thread, but calls startLogin only while the flag is false. onStop disposes
 * the subscription, so events are not seen while the screen is stopped. Login states map to view
 * calls or navigation. Removal goes through AutoLoginContract.Navigator when the navigator
 * implements it, and through closeCurrentScreen otherwise.
 */
package com.bralevo.unified.login.autologin;

import android.os.Bundle;
import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.login.None;
import com.bralevo.unified.ui.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Starts the login once, with the password, the temporary token or the external token it was
 * given (in that order), and follows the login events. A successful login leads to the lobby and
 * then to what the extras ask for: a redirect page, a game, or the cashier. The extras come from
 * the page that started the auto login.
 */
public class AutoLoginPresenter extends BasePresenter<AutoLoginContract.View, HeaderContract.Navigator>
        implements AutoLoginContract.Presenter {

    /**
     * These are keys into the extras. EXTRA_OPEN_CASHIER and TRACK_REGISTRATION are booleans that
     * read as false when missing. EXTRA_GAME_INFO holds a parcelable GameInfo, and REDIRECT_URL
     * holds a string.
     */
    public static final String EXTRA_OPEN_CASHIER = "EXTRA_OPEN_CASHIER";
    public static final String EXTRA_GAME_INFO = "EXTRA_GAME_INFO";
    public static final String REDIRECT_URL = "REDIRECT_URL";
    public static final String TRACK_REGISTRATION = "TRACK_REGISTRATION";

    private final MiddleLayer middleLayer;
    private final String username;
    private final String password;
    private final String tempToken;
    private final String externalToken;
    private final Bundle extras;
    /**
     * This flag becomes true when startLogin is first called, or is true already when restored.
     * The fragment saves it.
     */
    private boolean loginStarted;
    private Disposable loginEvents;

    public AutoLoginPresenter(AutoLoginContract.View view, HeaderContract.Navigator navigator, MiddleLayer middleLayer,
                              String username, String password, String tempToken, String externalToken,
                              Bundle extras, boolean loginStarted) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.username = username;
        this.password = password;
        this.tempToken = tempToken;
        this.externalToken = externalToken;
        // Null extras become an empty bundle, so every lookup in onLoggedIn gets null or false.
        this.extras = extras != null ? extras : new Bundle();
        this.loginStarted = loginStarted;
    }

    public boolean isLoginStarted() {
        return loginStarted;
    }

    @Override
    public void onStart() {
        super.onStart();
        UserService userService = middleLayer.getUserService();
        // The subscription is made before startLogin, so it is in place when the login call is
        // issued.
        loginEvents = userService.getLoginEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginEvent);
        // After a stop and a restart, only the subscription is renewed; the login is not sent
        // again.
        if (!loginStarted) {
            loginStarted = true;
            startLogin(userService);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loginEvents != null) {
            loginEvents.dispose();
            loginEvents = null;
        }
    }

    @Override
    public void onErrorClosed() {
        removeScreen();
    }

    @Override
    public void acceptTermsAndConditions(boolean accept) {
        if (accept) {
            // Accepting goes to the user service; any other answer ends the session with
            // forceLogout.
            middleLayer.getUserService().acceptTermsAndConditions();
        } else {
            middleLayer.getUserService().forceLogout();
        }
    }

    private void startLogin(UserService userService) {
        view.showProgress();
        // Precedence: a password login needs both username and password. Otherwise the temp token
        // is used, then the external token, and in both cases the username is passed even when it
        // is empty. With nothing usable, the screen is removed. Example: username "a", empty
        // password and tempToken "t" lead to loginByTempToken("a", "t").
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            userService.login(username, password);
        } else if (!TextUtils.isEmpty(tempToken)) {
            userService.loginByTempToken(username, tempToken);
        } else if (!TextUtils.isEmpty(externalToken)) {
            userService.loginByExternalToken(username, externalToken);
        } else {
            removeScreen();
        }
    }

    private void onLoginEvent(LoginEvent loginEvent) {
        // Error and GamStopSelfExcluded both show the event data as the message. A required
        // password reset replaces this screen with the standard login. States not listed are
        // ignored.
        switch (loginEvent.loginState) {
            case Loading:
                view.showProgress();
                break;
            case LoggedIn:
                onLoggedIn();
                break;
            case Error:
            case GamStopSelfExcluded:
                view.showError(loginEvent.data);
                break;
            case ShowTermsAndConditions:
                view.showTermsAndConditions(loginEvent.data);
                break;
            case NeedToResetPassword:
                removeScreen();
                navigator.showStandardLogin(None.INSTANCE);
                break;
            case ForceUpdate:
                navigator.navigateToForceUpdateScreen();
                break;
            case LoggedOut:
                removeScreen();
                break;
            default:
                break;
        }
    }

    private void onLoggedIn() {
        // Precedence: a redirect URL wins when the navigator supports it. Otherwise the main
        // screen opens, followed by the game when one is given and supported, or else the cashier
        // when the flag is set. Example: extras with both a game and the cashier flag only run the
        // game. A navigator without AutoLoginContract support ignores the redirect URL and the
        // game.
        String redirectUrl = extras.getString(REDIRECT_URL);
        GameInfo gameInfo = extras.getParcelable(EXTRA_GAME_INFO);
        AutoLoginContract.Navigator autoLoginNavigator =
                navigator instanceof AutoLoginContract.Navigator ? (AutoLoginContract.Navigator) navigator : null;

        if (!TextUtils.isEmpty(redirectUrl) && autoLoginNavigator != null) {
            autoLoginNavigator.navigateToRedirectUrl(redirectUrl);
        } else {
            navigator.goToMainScreen();
            if (gameInfo != null && autoLoginNavigator != null) {
                autoLoginNavigator.runGame(new LaunchGameParams().gameId(gameInfo.getId()));
            } else if (extras.getBoolean(EXTRA_OPEN_CASHIER)) {
                navigator.showDeposit();
            }
        }
        // The registration message follows whichever branch ran above.
        if (extras.getBoolean(TRACK_REGISTRATION)) {
            navigator.showSuccessfulRegistrationMessage();
        }
    }

    /**
     * Removal works through both navigator types, falling back to closing the current screen.
     */
    private void removeScreen() {
        if (navigator instanceof AutoLoginContract.Navigator) {
            ((AutoLoginContract.Navigator) navigator).removeAutoLoginScreen();
        } else {
            navigator.closeCurrentScreen();
        }
    }
}
