/*
 * Validates the fields and starts one of two requests. A password reset goes through the user
 * service, and its answer arrives later as a login event; the requestSent flag lets only answers
 * to this screen's own reset through. A user name restore returns its own stream, so its result
 * needs no event. Both the event subscription and a running restore exist only between onStart and
 * onStop.
 */
package com.bralevo.unified.login.forgotpassword;

import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.login.BaseLoginContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Sends the forgot-password request when all fields are filled and follows its result through the
 * login events; the screen closes after the player confirms the success message.
 */
public class ForgotPasswordPresenter extends HeaderPresenter<ForgotPasswordContract.View, BaseLoginContract.Navigator>
        implements ForgotPasswordContract.Presenter {

    private final MiddleLayer middleLayer;
    /**
     * True from a sent reset until its success or error event arrives.
     */
    private boolean requestSent;
    private Disposable loginEvents;
    private Disposable restoreUsername;

    public ForgotPasswordPresenter(ForgotPasswordContract.View view, BaseLoginContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are observed on the main thread because the handler updates the view.
        loginEvents = middleLayer.getUserService().getLoginEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both subscriptions are dropped on stop, so no result reaches the view while the screen
        // is stopped.
        if (loginEvents != null) {
            loginEvents.dispose();
            loginEvents = null;
        }
        if (restoreUsername != null) {
            restoreUsername.dispose();
            restoreUsername = null;
        }
    }

    @Override
    public void sendClicked(String username, String dateOfBirth, String email) {
        // Any empty field stops here with an error and nothing is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(dateOfBirth) || TextUtils.isEmpty(email)) {
            view.showError(I18N.get("LOBBY_FORGOT_PASSWORD_FIELDS_EMPTY"));
            return;
        }
        // Set before the call, so an answer that arrives right after it is not skipped.
        requestSent = true;
        view.setProgressIndicator(true);
        middleLayer.getUserService().forgotPassword(username, dateOfBirth, email);
    }

    @Override
    public void sendUsernameClicked(String dateOfBirth, String email) {
        if (TextUtils.isEmpty(dateOfBirth) || TextUtils.isEmpty(email)) {
            view.showError(I18N.get("LOBBY_FORGOT_PASSWORD_FIELDS_EMPTY"));
            return;
        }
        view.setProgressIndicator(true);
        // A running restore is disposed first, so only the latest request can show a result.
        if (restoreUsername != null) {
            restoreUsername.dispose();
        }
        restoreUsername = middleLayer.getUserService().restoreUsername(dateOfBirth, email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    view.setProgressIndicator(false);
                    view.showSuccess(I18N.get("LOBBY_FORGOT_USERNAME_SUCCESS_MESSAGE"));
                }, throwable -> {
                    view.setProgressIndicator(false);
                    // A throwable with no message gives a null text, which showError takes as
                    // empty and hides.
                    view.showError(throwable.getMessage());
                });
    }

    @Override
    public void onSuccessClosed() {
        navigator.closeForgotPasswordScreen();
    }

    /**
     * Only the answers to this screen's own request are shown.
     */
    private void onLoginEvent(LoginEvent loginEvent) {
        if (!requestSent) {
            return;
        }
        switch (loginEvent.loginState) {
            // Resetting the flag makes later events pass unseen until the next send.
            case ForgotPasswordSuccessResponse:
                requestSent = false;
                view.setProgressIndicator(false);
                view.showSuccess(I18N.get("LOBBY_FORGOT_PASSWORD_SUCCESS_MESSAGE"));
                break;
            case Error:
                requestSent = false;
                view.setProgressIndicator(false);
                // The event's data is shown as the error text.
                view.showError(loginEvent.data);
                break;
            default:
                // Other states leave the flag set, so the screen keeps waiting for its answer.
                break;
        }
    }
}
