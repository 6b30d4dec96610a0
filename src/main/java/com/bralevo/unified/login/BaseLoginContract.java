/*
 * Declares the model, presenter, view and navigator contracts that login screens share. The view
 * reports progress, errors and dialogs. The presenter handles logins by credentials, external
 * token or cookies, plus the screen's button events. The navigator carries the moves that follow,
 * such as opening the main screen, a game, a game tour or the password screens. The model holds
 * what a login screen was opened with (game, tour, menu action, analytics values) and whether to
 * stay on the page after login.
 */
package com.bralevo.unified.login;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.common.LockBackButtonInterface;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.ui.IView;

import java.util.Map;

/**
 * The final class only groups the four nested interfaces.
 */
public final class BaseLoginContract {

    public interface Model {
        GameInfo getGame();

        GameTourModel getGameTour();

        Action getAction();

        MenuItemWrapperStyle getMenuItemStyle();

        /**
         * BaseLoginModel answers this with an inclusive length range taken from resources.
         */
        boolean isPasswordValid(String password);

        /**
         * This pairs with stayOnPageAfterLogin, which returns the last value set.
         */
        void setStayOnPageAfterLogin(boolean enabled);

        boolean stayOnPageAfterLogin();

        Map<String, String> getAnalyticsParams();
    }

    public interface Presenter extends HeaderContract.Presenter, FingerprintHelper.Navigator, LockBackButtonInterface {
        void doLogin(String username, String password);

        void doLoginByExternalToken(String externalToken, String transactionId, Map<String, String> queryParameters);

        void doLoginByCookies(String redirectToGame);

        void subscribeToLoginEvents();

        void forgotPasswordButtonClicked(String userName);

        void registrationButtonClicked();

        void acceptTermsAndConditions(boolean accept);

        /**
         * This is redeclared from a parent interface so it is named in the login presenter's own
         * contract.
         */
        @Override
        void onLoginProcessed();
    }

    public interface View extends IView {
        void dismissFingerprintDialog();

        void showSetupFingerprintDialog();

        void showFingerprintEnabledDialog(boolean isError);

        void showWebFingerprintLoginDialog();

        /**
         * BaseLoginFragment also uses this flag to lock the back button while a request runs.
         */
        void setProgressIndicator(boolean active);

        void showError(String error);

        void clearPassword();

        void showTermsAndConditions(String url);

        void showNameVerificationFailDialog();

        void showGamStopSelfExcludedDialog(String text);

        void close();

        void enableAnimation(boolean enableAnimation);
    }

    public interface Navigator extends HeaderContract.Navigator, LockBackButtonInterface {
        void startMainScreen();

        void showForgotPasswordScreen(GameInfo gameInfo, String username);

        void closeLoginScreen();

        void runGame(LaunchGameParams params);

        void showMyAccount();

        void startGameTour(GameTourModel tour);

        void closeForgotPasswordScreen();

        void fireMenuAction(MenuItemWrapperStyle menuItemStyle);

        void showChangePasswordScreen(GameInfo gameInfo);

        void closeChangePasswordScreen();

        void onFingerprintError();

        void showShareDialog();

        void handleWebViewScheme(String scheme);
    }
}
