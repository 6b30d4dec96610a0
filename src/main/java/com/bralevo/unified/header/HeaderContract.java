package com.bralevo.unified.header;

import android.os.Bundle;

import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.ui.INavigator;
import com.bralevo.unified.ui.IPresenter;

/**
 * Presenter and navigator roles shared by every screen with the lobby header and sub-header.
 */
public final class HeaderContract {

    private HeaderContract() {
        //hidden
    }

    public interface Presenter extends IPresenter {

        void backButtonClicked();

        void onMenuButtonClicked();

        void loginButtonClicked();

        void joinNowButtonClicked();

        void depositButtonClicked();

        void headerClicked();

        void onSearchQueryEntered(String query);
    }

    public interface Navigator extends INavigator {

        void showMenu();

        void showSearch();

        void showSearch(String searchText);

        void showLogin();

        void showStandardLogin(AfterLoginAction afterLoginAction);

        void showRegistration(GameInfo gameInfo);

        void showDeposit();

        void showAutoLogin(String username, String password, String tempToken, String externalToken, Bundle extras);

        void showSuccessfulRegistrationMessage();

        void goToMainScreen();

        void closeCurrentScreen();

        /**
         * Closes the screen once pending fragment transactions have run, so it is safe to call
         * while a transaction is in progress.
         */
        void enqueueClosingCurrentScreen();

        void navigateToForceUpdateScreen();

        void launchApp(boolean checkMaintenancePage);
    }
}
