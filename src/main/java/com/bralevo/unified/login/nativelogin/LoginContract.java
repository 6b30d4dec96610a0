package com.bralevo.unified.login.nativelogin;

import android.app.Activity;

import com.bralevo.unified.login.BaseLoginContract;

/**
 * The native login form: user name and password fields, remember me, and login via Facebook.
 */
public final class LoginContract {

    private LoginContract() {
    }

    public interface View extends BaseLoginContract.View {

        void showUserNameError(String error);

        void showPasswordError(String error);

        /**
         * Fills the user name field when it is still empty.
         */
        void setUserName(String userName);

        void setRememberMeOption(boolean selected);

        void setLoginViaFbVisibility(boolean visible);

        /**
         * Asks whether the player already has an account before logging in via Facebook.
         */
        void showAccountCheckScreen();
    }

    public interface Presenter extends BaseLoginContract.Presenter {

        /**
         * Checks the entered credentials and logs in when they are well formed.
         */
        void login(String userName, String password);

        void rememberMeOptionChanged(boolean state);

        void loginViaFbClicked(Activity activity);

        void accountCheckYesClicked(Activity activity);

        void accountCheckNoClicked();
    }
}
