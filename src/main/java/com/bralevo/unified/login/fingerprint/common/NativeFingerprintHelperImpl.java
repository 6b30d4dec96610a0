package com.bralevo.unified.login.fingerprint.common;

import android.text.TextUtils;

import com.bralevo.middle.fingerprint.FingerprintLogin;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.fingerprint.Accepted;
import com.bralevo.unified.login.fingerprint.Denied;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.login.fingerprint.FingerprintModel;
import com.bralevo.unified.login.fingerprint.OfferFingerprintResult;

/**
 * Fingerprint step of the native login. After a password login it offers fingerprint login when
 * the device and the licensee allow it; an accepted offer stores the credentials encrypted with
 * the fingerprint key and tells whether that worked. A player who already uses the fingerprint
 * gets the stored password refreshed without being asked.
 */
public class NativeFingerprintHelperImpl implements FingerprintHelper {

    private final FingerprintLogin fingerprintLogin;
    private final BaseLoginContract.View view;
    private final FingerprintModel model;
    private Navigator navigator;

    /**
     * Kept in memory only, never in the saved state.
     */
    private String pendingLogin;
    private String pendingPassword;

    public NativeFingerprintHelperImpl(FingerprintLogin fingerprintLogin, BaseLoginContract.View view, Model model) {
        this.fingerprintLogin = fingerprintLogin;
        this.view = view;
        this.model = model instanceof FingerprintModel ? (FingerprintModel) model : new FingerprintModel();
    }

    @Override
    public void injectNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    /**
     * An offer restored after the process was gone has lost the credentials it was about, so it
     * is withdrawn and the login is finished.
     */
    @Override
    public void onStart() {
        if (model.getState() == FingerprintModel.STATE_OFFER_SHOWN && pendingPassword == null) {
            model.setState(FingerprintModel.STATE_IDLE);
            view.dismissFingerprintDialog();
            finishLogin();
        }
    }

    @Override
    public boolean processLogin(String login, String password) {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            return false;
        }
        if (fingerprintLogin.isFingerprintEnable() && login.equals(fingerprintLogin.loginName())) {
            fingerprintLogin.saveCredentials(login, password);
            return false;
        }
        if (!fingerprintLogin.shouldOfferFingerprint()) {
            return false;
        }
        pendingLogin = login;
        pendingPassword = password;
        model.setState(FingerprintModel.STATE_OFFER_SHOWN);
        view.showSetupFingerprintDialog();
        return true;
    }

    @Override
    public void onOfferFingerprintResult(OfferFingerprintResult result) {
        if (result instanceof Accepted && pendingPassword != null) {
            boolean saved = fingerprintLogin.saveCredentials(pendingLogin, pendingPassword);
            clearPending();
            model.setState(FingerprintModel.STATE_ENABLED_SHOWN);
            view.showFingerprintEnabledDialog(!saved);
            return;
        }
        if (result instanceof Denied) {
            fingerprintLogin.setFingerprintEnabled(false);
        }
        clearPending();
        model.setState(FingerprintModel.STATE_IDLE);
        finishLogin();
    }

    @Override
    public void onSetupDialogContinueClick() {
        model.setState(FingerprintModel.STATE_IDLE);
        finishLogin();
    }

    @Override
    public Model getModel() {
        return model;
    }

    private void clearPending() {
        pendingLogin = null;
        pendingPassword = null;
    }

    private void finishLogin() {
        if (navigator != null) {
            navigator.onLoginProcessed();
        }
    }
}
