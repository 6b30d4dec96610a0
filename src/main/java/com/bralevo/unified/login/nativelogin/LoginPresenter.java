/*
 * Presenter for the native login screen. login() checks the credentials in a fixed order and
 * starts doLogin only when all checks pass; each failure goes to one of the view's error methods.
 * onResume pushes the saved user name, the remember-me setting and the Facebook feature flag to
 * the view. Both the Facebook button and the account check "yes" answer show progress and then
 * start the Facebook login through the user service.
 */
package com.bralevo.unified.login.nativelogin;

import android.app.Activity;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginModel;
import com.bralevo.unified.login.BaseLoginPresenter;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;

public class LoginPresenter extends BaseLoginPresenter<LoginContract.View, BaseLoginContract.Navigator, BaseLoginModel> implements LoginContract.Presenter {
    private final BaseLoginModel model;
    private MiddleLayer middleLayer;

    public LoginPresenter(LoginContract.View view, FingerprintHelper fingerprintHelper, BaseLoginContract.Navigator navigator,
        MiddleLayer middleLayer, BaseLoginModel model, LoginPopupsManager loginPopupsManager) {
        super(middleLayer, fingerprintHelper, view, navigator, model, loginPopupsManager);
        this.middleLayer = middleLayer;
        this.model = model;
    }

    @Override
    public void login(String userName, String password) {
        // The order decides which message wins. Example: user "" with password "x" skips the first
        // branch and gets the user name error.
        if (userName.isEmpty() && password.isEmpty()){
            view.showError(I18N.get("LOBBY_ERROR_LOGIN_USER_NAME_AND_PASSWORD_EMPTY"));
        } else if (userName.isEmpty()){
            view.showUserNameError(I18N.get("LOBBY_ERROR_LOGIN_USER_NAME_EMPTY"));
        } else if (password.isEmpty()){
            view.showPasswordError(I18N.get("LOBBY_ERROR_LOGIN_PASSWORD_EMPTY"));
        } else if (!model.isPasswordValid(password)) {
            view.showPasswordError(I18N.get("LOBBY_LOGIN_INCORRECT_USERNAME_OR_PASSWORD"));
        } else {
            // Progress is shown before doLogin, which also clears any earlier error in the view.
            view.setProgressIndicator(true);
            doLogin(userName, password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // user name
        String userName = middleLayer.getSettings().getSavedUserName();
        // Sent on every resume; the view applies it only while its field is empty.
        view.setUserName(userName);

        // remember me
        boolean rememberMe = middleLayer.getSettings().isRememberMeEnabled();
        view.setRememberMeOption(rememberMe);

        // show/hide login via FB button
        boolean loginViaFb = middleLayer.getRepository().getFeatureConfig().isLoginViaFbEnabled();
        view.setLoginViaFbVisibility(loginViaFb);
    }

    @Override
    public void rememberMeOptionChanged(boolean state) {
        middleLayer.getSettings().setIsRememberMeEnabled(state);
    }

    @Override
    public void loginViaFbClicked(Activity activity) {
        view.setProgressIndicator(true);
        doFacebookLogin(activity);
    }

    @Override
    public void accountCheckYesClicked(Activity activity) {
        view.setProgressIndicator(true);
        doFacebookLogin(activity);
    }

    @Override
    public void accountCheckNoClicked() {
        // Closes the login screen before opening registration, so registration replaces it rather
        // than stacking on top.
        navigator.closeCurrentScreen();
        navigator.showRegistration(null);
    }

    private void doFacebookLogin(Activity activity) {
        middleLayer.getUserService().loginViaFacebook(activity);
    }
}
