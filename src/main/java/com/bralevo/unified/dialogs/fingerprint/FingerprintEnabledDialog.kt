/*
 * Builds a fingerprint dialog with one OK button, using either the error texts with request id 17
 * or the success texts with request id 15, depending on isError. Its button, and cancelling as
 * well, ends in onSetupDialogContinueClick on the listening parent fragment or activity.
 */
package com.bralevo.unified.dialogs.fingerprint

import com.bralevo.unified.commons.localization.I18N

/**
 * Tells that fingerprint login is now on, or that turning it on failed. Its button lets the login
 * go on.
 */
class FingerprintEnabledDialog : FingerprintDialog() {

    override fun onButtonClick(requestId: Int, buttonType: Int) {
        // requestId and buttonType are ignored, so the neutral type sent on cancel has the same
        // effect as the OK button.
        callListener { it.onSetupDialogContinueClick() }
    }

    companion object {
        fun newInstance(isError: Boolean): FingerprintEnabledDialog {
            val builder = FingerprintDialog.Builder()
            if (isError) {
                builder.requestId(17)
                    .setTitle(I18N["LOBBY_FINGERPRINT_ERROR_DIALOG_TITLE"])
                    .setMessage(I18N["LOBBY_FINGERPRINT_ENABLE_ERROR_MESSAGE"])
            } else {
                builder.requestId(15)
                    .setTitle(I18N["LOBBY_FINGERPRINT_ENABLED_DIALOG_TITLE"])
                    .setMessage(I18N["LOBBY_POPUP_FINGERPRINT_ID_ENABLED"])
            }
            return FingerprintEnabledDialog().apply {
                arguments = builder.setPositiveButton(I18N["LOBBY_BUTTON_OK"]).bundle()
            }
        }
    }
}
