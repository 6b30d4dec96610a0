package com.bralevo.unified.dialogs.fingerprint

import android.support.v4.app.FragmentManager

import com.bralevo.unified.dialogs.fingerprint.login.common.CommonFingerprintLoginDialog
import com.bralevo.unified.dialogs.fingerprint.setup.SetupFingerprintDialog
import com.bralevo.unified.login.AfterLoginAction
import com.bralevo.unified.login.None

/**
 * Shows and hides the fingerprint dialogs. They share one tag, so at most one of them is shown in
 * a fragment manager and a new one replaces the shown one.
 */
object FingerprintDialogs {

    private const val FINGERPRINT_DIALOG_TAG = "fingerprintDialog"

    fun showSetupDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, SetupFingerprintDialog.newInstance())
    }

    fun showFingerprintEnabledDialog(isError: Boolean, fragmentManager: FragmentManager) {
        show(fragmentManager, FingerprintEnabledDialog.newInstance(isError))
    }

    /**
     * Fingerprint login for the web login screen; nothing runs after the login itself.
     */
    fun showWebLoginDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, CommonFingerprintLoginDialog.newInstance(None, false))
    }

    fun showCommonLoginDialog(action: AfterLoginAction?, closeLoginAfterFingerprintDialogCancel: Boolean,
                              fragmentManager: FragmentManager) {
        show(fragmentManager, CommonFingerprintLoginDialog.newInstance(action, closeLoginAfterFingerprintDialogCancel))
    }

    fun dismissDialog(fragmentManager: FragmentManager) {
        hideFingerprintDialog(fragmentManager)
    }

    fun hideFingerprintDialog(fragmentManager: FragmentManager?) {
        (fragmentManager?.findFragmentByTag(FINGERPRINT_DIALOG_TAG) as? FingerprintDialog)?.dismissAllowingStateLoss()
    }

    /**
     * The fingerprint dialogs live in support fragment managers only, so a framework manager never
     * holds one; a framework dialog under the tag is still closed.
     */
    fun hideFingerprintDialog(fragmentManager: android.app.FragmentManager?) {
        (fragmentManager?.findFragmentByTag(FINGERPRINT_DIALOG_TAG) as? android.app.DialogFragment)?.dismissAllowingStateLoss()
    }

    private fun show(fragmentManager: FragmentManager, dialog: FingerprintDialog) {
        hideFingerprintDialog(fragmentManager)
        fragmentManager.beginTransaction().add(dialog, FINGERPRINT_DIALOG_TAG).commitAllowingStateLoss()
    }
}
