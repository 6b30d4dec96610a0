/*
 * Wraps a FingerprintHelper and gates it on a flag. When the flag is off, processLogin returns
 * false, so the caller finishes the login itself, and onStart and the dialog callbacks are
 * dropped. injectNavigator and getModel reach the wrapped helper regardless of the flag.
 */
package com.bralevo.unified.login.fingerprint;

/**
 * Switches the fingerprint step off when the feature is disabled: logins then finish at once and
 * no fingerprint dialog is shown.
 */
public class FingerPrintDecorator implements FingerprintHelper {

    private final FingerprintHelper helper;
    private final boolean enabled;

    public FingerPrintDecorator(FingerprintHelper helper, boolean enabled) {
        this.helper = helper;
        this.enabled = enabled;
    }

    @Override
    public void injectNavigator(Navigator navigator) {
        helper.injectNavigator(navigator);
    }

    @Override
    public void onStart() {
        if (enabled) {
            helper.onStart();
        }
    }

    @Override
    public boolean processLogin(String login, String password) {
        // When the feature is disabled, the short-circuit means the wrapped helper is never
        // consulted.
        return enabled && helper.processLogin(login, password);
    }

    @Override
    public void onOfferFingerprintResult(OfferFingerprintResult result) {
        if (enabled) {
            helper.onOfferFingerprintResult(result);
        }
    }

    @Override
    public void onSetupDialogContinueClick() {
        if (enabled) {
            helper.onSetupDialogContinueClick();
        }
    }

    @Override
    public Model getModel() {
        return helper.getModel();
    }
}
