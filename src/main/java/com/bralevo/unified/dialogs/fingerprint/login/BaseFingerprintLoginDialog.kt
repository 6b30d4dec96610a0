/*
 * Shows a non-cancelable fingerprint login dialog that subclasses pair with their own presenter.
 * In onCreate it restores or creates the model, builds a login popups manager tied to this
 * dialog's lifecycle, and then asks the subclass for a presenter. The presenter receives resume
 * and pause calls and drives the view methods that change the message, title and buttons. The
 * model is written back to saved state so a recreated dialog continues with the same state.
 */
package com.bralevo.unified.dialogs.fingerprint.login

import android.os.Bundle
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.LoginPopupsManager
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialog
import com.bralevo.unified.login.AfterLoginAction
import com.bralevo.unified.login.LaunchGame
import com.bralevo.unified.login.loginpopups.LoginPopupsManagerImpl

abstract class BaseFingerprintLoginDialog<P : BaseFingerprintLoginDialogContract.Presenter> : FingerprintDialog(),
    BaseFingerprintLoginDialogContract.View {

    companion object {
        private const val KEY_FINGERPRINT_USERNAME_PLACEHOLDER = "[username]"

        /**
         * Base arguments shared by every fingerprint login dialog: request id 16, logo, title and
         * a negative button; subclasses add their own keys to this bundle.
         */
        fun createArguments(): Bundle =
            FingerprintDialog.Builder().requestId(16).setLogo(true)
                .setTitle(I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_TITLE"))
                .setNegativeButton(I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_NEGATIVE_BUTTON")).bundle()
    }

    private val modelKey = "modelKey"

    protected lateinit var presenter: P

    protected lateinit var loginPopupsManager: LoginPopupsManager

    private lateinit var modelBase: BaseFingerprintLoginModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false

        // With no saved state, or no model under the key, a new empty model is used.
        modelBase = savedInstanceState?.getParcelable(modelKey) ?: BaseFingerprintLoginModel()
        val middle = (context!!.applicationContext as LobbyApplication).middleLayer
        // Only a LaunchGame action reaches the popups manager; any other action type becomes null
        // after the safe cast below.
        val afterLoginAction = arguments?.getParcelable<AfterLoginAction>("AFTER_LOGIN_ACTION")

        loginPopupsManager = LoginPopupsManagerImpl(middle.umsService, middle.lobby.commonDialogs, middle.repository,
            middle.userService.nicknameManager, middle.userService.loginEventObservable, afterLoginAction as? LaunchGame,
            childFragmentManager, savedInstanceState)
        // Registered here and removed in onDestroy, so the manager follows this dialog's lifecycle
        // events.
        lifecycle.addObserver(loginPopupsManager)

        // Called last so that loginPopupsManager and the model are already set when the subclass
        // builds its presenter.
        presenter = createPresenter(middle, modelBase)
    }

    protected abstract fun createPresenter(middle: MiddleLayer, model: BaseFingerprintLoginDialogContract.Model): P

    override fun setUserMessage(username: String) {
        // Replaces every "[username]" occurrence, e.g. "Welcome back [username]" with "ann" gives
        // "Welcome back ann".
        message = I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_MESSAGE")
            .replace(KEY_FINGERPRINT_USERNAME_PLACEHOLDER, username)
    }

    /**
     * Turns the dialog into a retry state by changing the title and adding a positive button.
     */
    override fun showTryAgainMessage() {
        title = I18N.get("LOBBY_FINGERPRINT_ERROR_DIALOG_TITLE")
        positiveButton = I18N.get("LOBBY_FINGERPRINT_ERROR_DIALOG_POSITIVE_BUTTON")
    }

    override fun showFingerprintDetected() {
        setFingerprintDetected()
    }

    override fun close() = dismiss()

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the same model instance that was handed to the presenter, so its current state
        // survives recreation.
        outState.putParcelable(modelKey, modelBase)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()

        lifecycle.removeObserver(loginPopupsManager)
    }

}
