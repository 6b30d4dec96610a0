/*
 * Fills and wires the content of the nickname dialog: localized texts, configured styles, an
 * optional error state and an OK button that hands the typed nickname to a listener.
 * NicknameMessageDialogSupport owns an instance and forwards its onCreateView and onViewCreated
 * calls here, passing its arguments Bundle. The static show methods put the error flag into that
 * Bundle before the fragment is shown, and onViewCreated reads it back to decide whether the error
 * text and error border appear.
 */
package com.bralevo.unified.dialogs.nickname

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.StyleHelper

class NicknameMessageDialog(val dialog: NicknameMessageDialogSupport) {

	fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_nickname_message, container, false)
	}

	/**
	 * All styles come from the "alert:alert_" config of the lobby repository, and the host
	 * application must be a LobbyApplication because the cast throws otherwise. Each view lookup
	 * uses a safe call, so a missing view is skipped instead of failing.
	 */
	fun onViewCreated(view: View?, savedInstanceState: Bundle?, arguments: Bundle?) {
		val application = dialog.activity?.application
		val middleLayer = (application as LobbyApplication).middleLayer
		val lobbyRepository = middleLayer.lobbyRepository
		val style = lobbyRepository.commonStyles.getConfigStyle("alert:alert_")

		val textMessage = view?.findViewById<TextView>(R.id.nicknameMessage)
		val textMessageNote = view?.findViewById<TextView>(R.id.nicknameNoteMessage)
		val btnClose = view?.findViewById<Button>(R.id.okButton)
		val rootView = view?.findViewById<ViewGroup>(R.id.rootLayout)
		val errorMessage = view?.findViewById<TextView>(R.id.errorMessage)
		val nicknameField = view?.findViewById<EditText>(R.id.nicknameField)

		textMessage?.apply {
			text = I18N["IT_REGULATION_CHANGE_NICKNAME_TEXT"]
		}

		textMessageNote?.apply {
			text = I18N["IT_REGULATION_CHANGE_NICKNAME_NOTE"]
		}

		btnClose?.apply {
			text = I18N["LOBBY_BUTTON_OK"]
		}

		// The dimension is resolved to a float and scales the text size of each styled label and
		// of the button font.
		val sizeCoefficient = TypedValue()
		dialog.activity?.resources?.getValue(R.dimen.alert_text_size_coefficient, sizeCoefficient, true)
		val textSizeCoefficient = sizeCoefficient.float

		StyleHelper.applyViewStyle(rootView, style.getContentStyle("view:alert_content"))
		StyleHelper.applyLabelStyle(textMessage, style.getContentStyle("label:alert_message"), textSizeCoefficient)
		StyleHelper.applyLabelStyle(textMessageNote, style.getContentStyle("label:alert_message"), textSizeCoefficient)

		// A missing Bundle or key counts as no error, and the error label then keeps the
		// visibility set in the layout.
		val hasError = arguments?.getBoolean(witErrorKey) ?: false
		val errorStyle = style.getContentStyle("label:alert_error")

		if(hasError) {
			errorMessage?.text = I18N["IT_REGULATION_CHANGE_NICKNAME_ERROR"]
			errorMessage?.visibility = View.VISIBLE
			StyleHelper.applyLabelStyle(errorMessage, errorStyle, textSizeCoefficient)
		}


		val contentTextFieldStyle = style.getContentStyle("textfield:text_field")
		StyleHelper.applyTextFieldStyle(nicknameField, contentTextFieldStyle)

		contentTextFieldStyle?.borderColor?.let {
			StyleHelper.setViewBorderColor(nicknameField, R.dimen.field_border_size, it)
		}

		// This runs after the normal border is set, so when there is an error the border is
		// redrawn in the error text color.
		errorStyle?.textColor?.let {
			if(hasError) StyleHelper.setViewBorderColor(nicknameField, R.dimen.field_border_size, it)
		}

		style.getContentStyle("button:alert_positive_button").run {
			StyleHelper.applyButtonFontStyle(btnClose, this, textSizeCoefficient)
			// The background is replaced only when both the button and its style exist, while the
			// font call above receives the style even if it is null.
			if (this != null && btnClose != null) {
				btnClose.background =
					StyleHelper.createButtonBackgroundDrawable(dialog.activity, this, false, false, true, true)
			}
		}

		btnClose?.setOnClickListener {
			// Find the listener in the parent fragment or the activity
			var listener: AlertButtonListener? = null
			// The parent fragment takes priority over the activity, and if neither implements
			// AlertButtonListener the click does nothing and the dialog stays open.
			val parent = dialog.parentFragment
			if(parent is AlertButtonListener) {
				listener = parent
			} else if(dialog.activity is AlertButtonListener) {
				listener = dialog.activity as AlertButtonListener
			}

			listener?.let {
				AndroidUtils.hideKeyboard(nicknameField)
				val extra = Bundle().apply {
					putString("nicknameKey", nicknameField?.text.toString())
				}
				// Sends the fixed ids 44 and 103 with the nickname extras and then removes the
				// dialog fragment itself.
				it.onAlertButtonClicked(44, 103, extra)
				dialog.activity?.supportFragmentManager?.beginTransaction()?.remove(dialog)?.commit()
			}
		}
	}

	private fun hideKeyboard(nicknameFiled: EditText?) {
		val view = if (nicknameFiled != null) nicknameFiled else dialog.activity?.currentFocus
		AndroidUtils.hideKeyboard(view ?: View(dialog.activity))
	}

	companion object {

		private const val witErrorKey = "withErrorKey"

		/**
		 * Does nothing unless the activity is a FragmentActivity, because the dialog is shown
		 * through its support fragment manager.
		 */
		fun show(activity: Activity, withError: Boolean) {
			val args = Bundle()
			args.putBoolean(witErrorKey, withError)

			if(activity is FragmentActivity) {
				val dialog = createDialogSupport(args)
				dialog.show(activity.supportFragmentManager, "nicknameMessageDialogTag")
			}
		}

		private fun createDialogSupport(args: Bundle): NicknameMessageDialogSupport {
			val dialog = NicknameMessageDialogSupport()
			dialog.arguments = args
			return dialog
		}

		/**
		 * Same as the Activity overload, but it uses the given manager directly and the same tag.
		 */
		fun show(fragmentManager: FragmentManager, withError: Boolean) {
			val args = Bundle()
			args.putBoolean(witErrorKey, withError)
			val dialog = createDialogSupport(args)
			dialog.show(fragmentManager, "nicknameMessageDialogTag")
		}
	}
}
