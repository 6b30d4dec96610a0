/*
 * Shows the fingerprint setup offer and turns the pressed button into an Accepted, Denied or
 * NotNow result for the listener. newInstance packs the dialog's texts into an arguments Bundle
 * through FingerprintDialog.Builder, and the base class later calls onButtonClick with the button
 * type.
 */
package com.bralevo.unified.dialogs.fingerprint.setup

import android.os.Bundle
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialog
import com.bralevo.unified.login.fingerprint.Accepted
import com.bralevo.unified.login.fingerprint.Denied
import com.bralevo.unified.login.fingerprint.NotNow

class SetupFingerprintDialog: FingerprintDialog() {

	override fun onButtonClick(requestId: Int, buttonType: Int) {
		callListener { listener ->
			// 0 - positive, 1 - negative, 2 - neutral button
			when(buttonType) {
				0 -> {
					listener.onOfferFingerprintResult(Accepted)
					// Only acceptance is reported to analytics, and the event carries a fixed
					// screen name.
					val event = Events.just("touch_id_approved")
					event.addField("screenName", "Home Screen")
					analytics.sendEvent(event)
				}
				1 -> listener.onOfferFingerprintResult(Denied)
				2 -> listener.onOfferFingerprintResult(NotNow)
			}
		}
	}

	companion object {

		fun newInstance(): SetupFingerprintDialog {
			val args = createArguments()
			val dialog = SetupFingerprintDialog()
			dialog.arguments = args
			return dialog
		}

		/**
		 * Request id 14 and the localized title, message and three button labels go into the
		 * fragment arguments, so they are restored with the fragment.
		 */
		private fun createArguments(): Bundle = FingerprintDialog.Builder()
			.requestId(14)
			.setTitle(I18N["LOBBY_FINGERPRINT_SETUP_DIALOG_TITLE"])
			.setMessage(I18N["LOBBY_FINGERPRINT_SETUP_DIALOG_MESSAGE"])
			.setPositiveButtonWithImage(I18N["LOBBY_FINGERPRINT_SETUP_DIALOG_POSITIVE_BUTTON"])
			.setNegativeButton(I18N["LOBBY_FINGERPRINT_SETUP_DIALOG_NEGATIVE_BUTTON"])
			.setNeutralButton(I18N["LOBBY_FINGERPRINT_SETUP_DIALOG_NEUTRAL_BUTTON"])
			.bundle()
	}
}
