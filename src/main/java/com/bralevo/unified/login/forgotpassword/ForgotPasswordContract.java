package com.bralevo.unified.login.forgotpassword;

import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * The native forgot-password form: the player names the account by user name, date of birth and
 * e-mail, and the server sends the new password.
 */
public final class ForgotPasswordContract {

    private ForgotPasswordContract() {
    }

    public interface View extends IView {

        void setProgressIndicator(boolean active);

        void showError(String error);

        void showSuccess(String message);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void sendClicked(String username, String dateOfBirth, String email);

        void onSuccessClosed();
    }
}
