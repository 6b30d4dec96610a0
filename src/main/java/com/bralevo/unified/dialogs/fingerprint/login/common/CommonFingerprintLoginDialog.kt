/*
 * Provides the standard fingerprint login dialog. newInstance adds the after-login action and a
 * close flag to the base arguments. createPresenter reads those arguments and looks up a navigator
 * on the parent fragment or the activity. It then builds the presenter with the shared popups
 * manager. Dialog buttons either start standard login or may finish the activity. The terms and
 * error alerts are shown in the child fragment manager, and their clicks go to the popups manager
 * and then to the presenter.
 */
package com.bralevo.unified.dialogs.fingerprint.login.common

import android.os.Bundle
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialog
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogContract
import com.bralevo.unified.login.AfterLoginAction
import com.bralevo.unified.login.BaseLoginContract

class CommonFingerprintLoginDialog : BaseFingerprintLoginDialog<CommonFingerprintLoginContract.Presenter>()
, CommonFingerprintLoginContract.View, AlertButtonListener {
    companion object {
        fun newInstance(action: AfterLoginAction?,
                        closeLoginAfterFingerprintDialogCancel: Boolean): CommonFingerprintLoginDialog {
            val bundle = (BaseFingerprintLoginDialog).createArguments()
            with(bundle) {
                // Same key the base onCreate reads when building the popups manager.
                putParcelable(AFTER_LOGIN_ACTION, action)
                putBoolean(CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL,
                    closeLoginAfterFingerprintDialogCancel)
            }

            return CommonFingerprintLoginDialog().apply {
                 arguments = bundle
            }
        }
        const val AFTER_LOGIN_ACTION = "AFTER_LOGIN_ACTION"
        /**
         * These request ids let onAlertButtonClicked tell the terms alert from the error alert.
         */
        private const val alertIdTermsAndConditions = 1000
        private const val alertIdError = 1001
        private const val CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL = "closeLoginAfterFingerprintCancel"
    }

    /**
     * Set in createPresenter, which the base onCreate calls, so the flag is valid before any
     * button click.
     */
    private var closeLoginAfterFingerprintDialogCancel = false

    override fun createPresenter(middle: MiddleLayer,
                                 model: BaseFingerprintLoginDialogContract.Model): CommonFingerprintLoginContract.Presenter {
        // A missing bundle or a missing key both give false.
        closeLoginAfterFingerprintDialogCancel = this.arguments?.getBoolean(CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL) ?: false
        // The parent fragment is tried first and then the activity; if neither implements
        // Navigator, the presenter gets null.
        val navigator = parentFragment as? BaseLoginContract.Navigator
            ?: activity as? BaseLoginContract.Navigator
        val afterLoginAction = this.arguments?.getParcelable<AfterLoginAction>(CommonFingerprintLoginDialog.AFTER_LOGIN_ACTION)
        return CommonFingerprintLoginPresenter(this, model, navigator, afterLoginAction, middle, loginPopupsManager)
    }

    /**
     * buttonType 0 opens standard login and 2 may close login; every other type is ignored.
     */
    override fun onButtonClick(requestId: Int, buttonType: Int) = when (buttonType) {
        0 -> presenter.onShowStandardLoginClick()
        2 -> {
            closeLoginIfNeed()
        }
        else -> {}
    }

    private fun closeLoginIfNeed() {
        if (closeLoginAfterFingerprintDialogCancel) {
            // Finishes the host activity only when newInstance was given true.
            activity?.finish()
        }
    }

    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        // Every alert click, including clicks on the two alerts below, goes to the popups manager
        // before this dialog's own handling.
        loginPopupsManager.onLoginPopupButtonPressed(requestId, buttonType, extras)
        when (requestId) {
            // Only buttonType 0 counts as acceptance; any other button declines.
            alertIdTermsAndConditions -> presenter.acceptTermsAndConditions(buttonType == 0)
            alertIdError -> presenter.onErrorButtonOkClicked()
        }
    }

    override fun showTermsAndConditions(url: String) {
        Alert.builder().requestId(alertIdTermsAndConditions).title(I18N.get("LOBBY_TEXT_TERMS_AND_CONDITIONS"))
            .contentUrl(url).positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
            .negativeButton(I18N.get("LOBBY_POPUP_DECLINE")).show(childFragmentManager, null)
    }

    override fun showError(message: String) {
        Alert.builder().requestId(alertIdError).message(message).positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            .show(childFragmentManager, null)
    }
}
