package com.bralevo.unified.login.fingerprint;

import android.os.Parcelable;

/**
 * The fingerprint step of a login screen: after a successful login it may offer fingerprint login
 * for the next time, and it tells its navigator when the login can be finished.
 */
public interface FingerprintHelper {

    /**
     * Whoever finishes the login once the fingerprint step is over.
     */
    interface Navigator {

        void onLoginProcessed();

        void closeLogin();
    }

    /**
     * The state of the fingerprint step, kept across recreation of the screen.
     */
    interface Model extends Parcelable {
    }

    void injectNavigator(Navigator navigator);

    void onStart();

    /**
     * Called with the credentials of a successful login. True when the helper takes over and
     * calls onLoginProcessed itself later; false when the login can be finished now.
     */
    boolean processLogin(String login, String password);

    void onOfferFingerprintResult(OfferFingerprintResult result);

    void onSetupDialogContinueClick();

    Model getModel();
}
