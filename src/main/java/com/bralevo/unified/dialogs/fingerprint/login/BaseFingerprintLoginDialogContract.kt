package com.bralevo.unified.dialogs.fingerprint.login

/**
 * Contract of the dialogs that log in with the fingerprint.
 */
interface BaseFingerprintLoginDialogContract {

    interface View {
        fun setUserMessage(username: String)

        fun showTryAgainMessage()

        fun showFingerprintDetected()

        fun close()
    }

    interface Presenter {
        fun onResume()

        fun onPause()
    }

    /**
     * What the dialog has shown so far, kept across recreation.
     */
    interface Model {
        var isTryAgainShown: Boolean
    }
}
