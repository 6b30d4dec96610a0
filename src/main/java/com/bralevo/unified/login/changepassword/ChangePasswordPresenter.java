/*
 * Listens to login events between onStart and onStop, but only after it has sent a change request
 * itself. Events from other flows are therefore ignored. Checks run in order: any empty field,
 * then the new password not matching its confirmation, then model validation. Example: "old",
 * "abc", "abd" fails on the mismatch. Logging in closes the screen. An error or a renewed reset
 * request shows the server message and allows another try.
 */
package com.bralevo.unified.login.changepassword;

import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Checks the new password (filled in, repeated the same, within the allowed length) and changes
 * it; the user service then logs in with the new password. The screen closes once the player is
 * logged in.
 */
public class ChangePasswordPresenter extends HeaderPresenter<ChangePasswordContract.View, BaseLoginContract.Navigator>
        implements ChangePasswordContract.Presenter {

    private final MiddleLayer middleLayer;
    private final BaseLoginModel model;
    /**
     * Set when a change request is sent; cleared when the login succeeds or fails.
     */
    private boolean requestSent;
    private Disposable loginEvents;

    public ChangePasswordPresenter(ChangePasswordContract.View view, BaseLoginContract.Navigator navigator,
                                   MiddleLayer middleLayer, BaseLoginModel model) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.model = model;
    }

    @Override
    public void onStart() {
        super.onStart();
        loginEvents = middleLayer.getUserService().getLoginEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginEvent);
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
    public void backButtonClicked() {
        navigator.closeChangePasswordScreen();
    }

    @Override
    public void changePasswordClicked(String oldPassword, String newPassword, String confirmation) {
        // This check runs before equals, so equals is never called on a null password.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmation)) {
            view.showError(I18N.get("LOBBY_CHANGE_PASSWORD_FIELDS_EMPTY"));
        } else if (!newPassword.equals(confirmation)) {
            view.showError(I18N.get("LOBBY_CHANGE_PASSWORD_NOT_MATCH"));
        } else if (!model.isPasswordValid(newPassword)) {
            view.showError(I18N.get("LOBBY_CHANGE_PASSWORD_INVALID"));
        } else {
            requestSent = true;
            view.setProgressIndicator(true);
            middleLayer.getUserService().changePassword(oldPassword, newPassword);
        }
    }

    private void onLoginEvent(LoginEvent loginEvent) {
        if (!requestSent) {
            return;
        }
        switch (loginEvent.loginState) {
            case LoggedIn:
                requestSent = false;
                view.setProgressIndicator(false);
                navigator.closeChangePasswordScreen();
                break;
            case Error:
            case NeedToResetPassword:
                requestSent = false;
                view.setProgressIndicator(false);
                view.showError(loginEvent.data);
                break;
            default:
                break;
        }
    }
}
