package com.bralevo.unified.login.changepassword;

import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * The screen where a player whose password must be reset chooses a new one; the login then goes
 * on with it.
 */
public final class ChangePasswordContract {

    private ChangePasswordContract() {
    }

    public interface View extends IView {

        void setProgressIndicator(boolean active);

        void showError(String error);
    }

    public interface Presenter extends HeaderContract.Presenter {

        void changePasswordClicked(String oldPassword, String newPassword, String confirmation);
    }
}
