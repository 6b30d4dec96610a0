/*
 * The view can also show terms and conditions from a URL and an error message, and the presenter
 * gets the matching user callbacks for the standard login, cancel, the terms answer and the
 * error's OK.
 */
package com.bralevo.unified.dialogs.fingerprint.login.common

import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogContract

/**
 * The fingerprint login dialog shown over the lobby or the login screen.
 */
interface CommonFingerprintLoginContract {

    interface View : BaseFingerprintLoginDialogContract.View {
        fun showTermsAndConditions(url: String)

        fun showError(message: String)
    }

    interface Presenter : BaseFingerprintLoginDialogContract.Presenter {
        fun onShowStandardLoginClick()

        fun onCancelClick()

        /**
         * accept carries the user's answer to the terms shown through showTermsAndConditions.
         */
        fun acceptTermsAndConditions(accept: Boolean)

        fun onErrorButtonOkClicked()
    }
}
