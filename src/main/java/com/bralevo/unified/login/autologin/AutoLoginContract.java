package com.bralevo.unified.login.autologin;

import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IPresenter;
import com.bralevo.unified.ui.IView;

/**
 * The screen that logs the player in with credentials or a token handed over by a web page, for
 * example right after a registration.
 */
public final class AutoLoginContract {

    private AutoLoginContract() {
    }

    public interface View extends IView {

        void showProgress();

        void showError(String message);

        void showTermsAndConditions(String url);
    }

    public interface Presenter extends IPresenter {

        void onErrorClosed();

        void acceptTermsAndConditions(boolean accept);
    }

    /**
     * Screens hosting the auto login offer these on top of the header navigation.
     */
    public interface Navigator extends HeaderContract.Navigator {

        void removeAutoLoginScreen();

        void navigateToRedirectUrl(String url);

        void navigateToMainScreen();

        void runGame(LaunchGameParams params);
    }
}
