package com.bralevo.unified.login.forgotpassword;

import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * The native forgot-password form: the player names the account by user name, date of birth and
 * e-mail, and the server sends the new password. Where restoring user names is on, the form also
 * has a user name mode: date of birth and e-mail only, and the server sends the user name.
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

        /**
         * The user name mode: the server sends the user name of the account with this date of
         * birth and e-mail.
         */
        void sendUsernameClicked(String dateOfBirth, String email);

        void onSuccessClosed();
    }
}
