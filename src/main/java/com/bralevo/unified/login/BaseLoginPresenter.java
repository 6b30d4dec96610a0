/*
 * Drives a login screen: it passes credential submissions to the user service, listens for login
 * and login-popup events while started, and turns each login state into view and navigator calls.
 * onStart subscribes to popup events. If the user is not logged in, it also subscribes to the
 * login-event stream; otherwise it replays the latest event once. onStop clears every subscription
 * so the next onStart can add fresh ones. On LoggedIn it saves the username and lets the
 * fingerprint helper take the credentials before pending popups are requested. When the popup
 * manager reports its popups shown, the view closes and makeExitAction routes to the model's
 * action, game or menu item.
 */
package com.bralevo.unified.login;

import android.os.Handler;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.login.weblogin.WebLoginModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class BaseLoginPresenter<V extends BaseLoginContract.View,
        N extends BaseLoginContract.Navigator,
        M extends BaseLoginContract.Model> extends HeaderPresenter<V, N>
        implements BaseLoginContract.Presenter {

    /**
     * Replaces the stored external token for cookie-based web logins, so the token is no longer
     * null when handleLoggedInState checks for credentials.
     */
    private static final String EMPTY_EXTERNAL_TOKEN = "";

    /**
     * Shared with subclasses; the constructor hands this presenter to it through injectNavigator
     * before any lifecycle call.
     */
    protected FingerprintHelper fingerprintHelper;

    private final M model;
    private final MiddleLayer middleLayer;
    private final LoginPopupsManager loginPopupsManager;

    /**
     * Holds the state of the last LoginEvent applied by setLoginState and reads LoggedOut until
     * the first event arrives.
     */
    protected LoginState loginState = LoginState.LoggedOut;

    /**
     * Collects the popup and login-event subscriptions made between onStart and onStop.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseLoginPresenter(MiddleLayer middleLayer,
                              FingerprintHelper fingerprintHelper,
                              V view,
                              N navigator,
                              M model,
                              LoginPopupsManager loginPopupsManager) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.model = model;
        this.fingerprintHelper = fingerprintHelper;
        this.loginPopupsManager = loginPopupsManager;
        fingerprintHelper.injectNavigator(this);
    }

    @Override
    public void doLogin(String userName, String password) {
        // Only starts the login; its outcome reaches this presenter as LoginEvents through
        // subscribeToLoginEvents.
        middleLayer.getUserService().login(userName, password);
    }

    @Override
    public void doLoginByExternalToken(String userName, String externalToken, Map<String, String> customTokens) {
        middleLayer.getUserService().loginByExternalToken(userName, externalToken, customTokens);
    }

    @Override
    public void doLoginByCookies(String userName) {
        middleLayer.getUserService().loginWithCookies(userName);
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToLoginPopupsEvents();
        fingerprintHelper.onStart();
        // A logged-out user gets the live event stream, while a logged-in user gets only the
        // posted replay, so no stream subscription is added in that case.
        if (!middleLayer.getUserService().getUserState().isLoggedIn) {
            subscribeToLoginEvents();
        } else {
            // already logged in: replay the latest login event on the next frame
            new Handler().post(() -> setLoginState(middleLayer.getUserService().getLatestLoginEvent()));
        }
    }

    private void subscribeToLoginPopupsEvents() {
        // A game requested from a login popup is launched with the model's analytics parameters,
        // and then the login screen is closed.
        Disposable launchGameDisposable = loginPopupsManager.launchGameListener()
                .subscribe(gameId -> {
                    ((BaseLoginContract.Navigator) navigator).runGame(new LaunchGameParams().gameId(gameId)
                            .analyticParams(model.getAnalyticsParams()));
                    ((BaseLoginContract.Navigator) navigator).closeLoginScreen();
                });

        // The emitted value is ignored; the signal alone closes the view and runs exit routing
        // with both the broken-game and KRise checks skipped.
        Disposable loginPopupsShownDisposable = loginPopupsManager.loginPopupsShown()
                .subscribe(emptyString -> {
                    ((BaseLoginContract.View) view).close();
                    makeExitAction(true, true);
                });

        compositeDisposable.add(launchGameDisposable);
        compositeDisposable.add(loginPopupsShownDisposable);

    }

    @Override
    public void subscribeToLoginEvents() {
        // Each emitted LoginEvent goes straight to setLoginState; keeping the disposable lets
        // onStop drop the subscription.
        Disposable loginEventDisposable = middleLayer.getUserService().getLoginEventObservable()
                .subscribe(this::setLoginState);
        compositeDisposable.add(loginEventDisposable);
    }

    @Override
    public void onStop() {
        super.onStop();

        // clear() disposes the current subscriptions but leaves the container usable, which the
        // next onStart relies on when it adds new ones.
        compositeDisposable.clear();
    }

    @Override
    public void forgotPasswordButtonClicked(String userName) {
        ((BaseLoginContract.Navigator) navigator).showForgotPasswordScreen(model.getGame(), userName);
    }

    @Override
    public void registrationButtonClicked() {
        ((BaseLoginContract.Navigator) navigator).showRegistration(model.getGame());
    }

    @Override
    public void acceptTermsAndConditions(boolean accept) {
        UserService userService = middleLayer.getUserService();
        // Accepting keeps the spinner on while login continues through further events; declining
        // forces a logout and hides the spinner.
        if (accept) {
            userService.acceptTermsAndConditions();
            ((BaseLoginContract.View) view).setProgressIndicator(true);
        } else {
            userService.forceLogout();
            ((BaseLoginContract.View) view).setProgressIndicator(false);
        }
    }

    private void setLoginState(LoginEvent loginEvent) {
        // Stored before the dispatch, so code running from the switch, including
        // handleLoggedInState, already sees the new state.
        this.loginState = loginEvent.loginState;
        // LoggedOut has no case here, so such an event only updates loginState.
        switch (loginEvent.loginState) {
            case Loading: ((BaseLoginContract.View) view).setProgressIndicator(true);
            break;
            case LoggedIn: handleLoggedInState();
            break;
            case Error:
                ((BaseLoginContract.View) view).setProgressIndicator(false);
                ((BaseLoginContract.View) view).showError(loginEvent.data);
            break;
            case ShowTermsAndConditions: ((BaseLoginContract.View) view).showTermsAndConditions(loginEvent.data);
            break;
            case NeedToResetPassword:
                ((BaseLoginContract.View) view).setProgressIndicator(false);
                ((BaseLoginContract.Navigator) navigator).showChangePasswordScreen(model.getGame());
            break;
            case Cancel: ((BaseLoginContract.View) view).setProgressIndicator(false);
            break;
            case NameVerificationFail:
                ((BaseLoginContract.View) view).setProgressIndicator(false);
                ((BaseLoginContract.View) view).showNameVerificationFailDialog();
            break;

            // Unlike most branches, ForceUpdate leaves the progress indicator as it is and goes
            // straight to the update screen.
            case ForceUpdate: ((BaseLoginContract.Navigator) navigator).navigateToForceUpdateScreen();
            break;
            case GamStopSelfExcluded:
                ((BaseLoginContract.View) view).setProgressIndicator(false);
                ((BaseLoginContract.View) view).showGamStopSelfExcludedDialog(loginEvent.data);
                ((BaseLoginContract.View) view).clearPassword();
            break;
        }
    }

    @Override
    public void onLoginProcessed() {
        loginPopupsManager.showPendingPopups();
    }

    /**
     * Does nothing when the model asks to stay on the page. OpenAccount, OpenCashier and Home
     * navigate and return early without closing the login screen. Any other non-null action shows
     * the share dialog and then continues to the game and close steps. For example, Action.Home
     * calls startMainScreen and returns.
     */
    private void makeExitAction(boolean skipBrokenGameCheck, boolean skipKRiseGameCheck) {
        if (!model.stayOnPageAfterLogin()) {
            Action exitAction = model.getAction();
            if (exitAction != null) {
                switch (exitAction) {
                    case OpenAccount:
                        ((BaseLoginContract.Navigator) navigator).showMyAccount();
                        return;
                    case OpenCashier:
                        ((BaseLoginContract.Navigator) navigator).showDeposit();
                        return;
                    case Home:
                        ((BaseLoginContract.Navigator) navigator).startMainScreen();
                        return;
                    default:
                        ((BaseLoginContract.Navigator) navigator).showShareDialog();
                        break;
                }
            }
            // A game tour takes precedence over a plain launch; the two skip flags reach only the
            // plain launch.
            if (model.getGame() != null) {
                ((BaseLoginContract.View) view).enableAnimation(false);
                if (model.getGameTour() != null) {
                    ((BaseLoginContract.Navigator) navigator).startGameTour(model.getGameTour());
                } else {
                    ((BaseLoginContract.Navigator) navigator).runGame(new LaunchGameParams().gameId(model.getGame().getId())
                            .analyticParams(model.getAnalyticsParams())
                            .skipBrokenGameCheck(skipBrokenGameCheck)
                            .skipKRiseCheck(skipKRiseGameCheck));
                }
            }
            ((BaseLoginContract.Navigator) navigator).closeLoginScreen();
            // The menu action is fired after the close request, so it runs from the closing login
            // screen.
            MenuItemWrapperStyle menuItemStyle = model.getMenuItemStyle();
            if (menuItemStyle != null) {
                ((BaseLoginContract.Navigator) navigator).fireMenuAction(menuItemStyle);
            }
        }
    }

    @Override
    public void closeLogin() {
        ((BaseLoginContract.Navigator) navigator).closeLoginScreen();
    }

    private void handleLoggedInState() {
        // Reads the credentials that the repository holds after the login just completed; the
        // password and external token may be null depending on how the user logged in.
        String login = middleLayer.getRepository().getUserInfo().getLoginCredentials().getLoginName();
        String password = middleLayer.getRepository().getUserInfo().getLoginCredentials().getPassword();
        String externalToken = middleLayer.getRepository().getUserInfo().getLoginCredentials().getExternalToken();

        // The username is saved on every LoggedIn event, whichever login method produced it.
        middleLayer.getSettings().saveUsername(login);

        boolean isExternalLoginWithCookies = false;
        if (model instanceof WebLoginModel) {
            isExternalLoginWithCookies = ((WebLoginModel)model).isLoginWithCookies();
            if (isExternalLoginWithCookies) {
                externalToken = EMPTY_EXTERNAL_TOKEN;
            }
        }

        // With stay-on-page, makeExitAction will not close the screen, so the spinner is hidden
        // here.
        if (model.stayOnPageAfterLogin()) {
            ((BaseLoginContract.View) view).setProgressIndicator(false);
        }

        // With no password, no token and no cookie login, there is nothing for the fingerprint
        // helper to take, so popups follow at once. A cookie login with a null token becomes ""
        // and takes the else branch instead.
        if (password == null && externalToken == null && !isExternalLoginWithCookies) {
            onLoginProcessed();
        } else {
            // If processLogin returns false, the flow continues to the popups; if it returns true,
            // the spinner stays on and onLoginProcessed is not called here.
            if (!fingerprintHelper.processLogin(login, password)) {
                onLoginProcessed();
            } else {
                ((BaseLoginContract.View) view).setProgressIndicator(true);
            }
        }
    }

    @Override
    public void setBackButtonLocked(boolean isLocked) {
        ((BaseLoginContract.Navigator) navigator).setBackButtonLocked(isLocked);
    }
}
