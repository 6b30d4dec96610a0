/*
 * Builds a dialog whose whole content comes from fragment arguments. Builder fills a Bundle with
 * keyed texts and flags, and onViewCreated reads them to show or hide the logo, title, message,
 * icon and buttons. The title, message and positive-text setters and setFingerprintDetected write
 * to the same arguments and also update the view when it exists, so changes made before the view
 * exists or across recreation still show. Subclasses react through onButtonClick, which gets the
 * request id and button type, and reach the listening parent or activity through callListener;
 * attach and detach are reported to DialogsBehaviorUtil.
 */
package com.bralevo.unified.dialogs.fingerprint

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.login.fingerprint.OfferFingerprintResult

/**
 * Dialog of the fingerprint flows: optional logo, title, fingerprint icon, message and up to three
 * buttons, all described by the arguments that Builder writes. Any button closes the dialog and is
 * then passed to onButtonClick as 0 (positive), 1 (negative) or 2 (neutral); cancelling the dialog
 * counts as the neutral button.
 */
open class FingerprintDialog : DialogFragment() {

    /**
     * Told the results of the fingerprint offer; the parent fragment is asked before the activity.
     */
    interface FingerprintDialogListener {
        fun onOfferFingerprintResult(result: OfferFingerprintResult)

        fun onSetupDialogContinueClick()
    }

    class Builder {
        private val args = Bundle()

        /**
         * Each Builder method returns the builder so calls chain; bundle hands out the Bundle
         * itself, to be set as the dialog's arguments.
         */
        fun requestId(requestId: Int) = apply { args.putInt(KEY_REQUEST_ID, requestId) }

        fun setLogo(showLogo: Boolean) = apply { args.putBoolean(KEY_LOGO, showLogo) }

        fun setTitle(title: String) = apply { args.putString(KEY_TITLE, title) }

        fun setMessage(message: String) = apply { args.putString(KEY_MESSAGE, message) }

        fun setPositiveButton(text: String) = apply { args.putString(KEY_POSITIVE, text) }

        /**
         * A positive button that carries the fingerprint image next to its text.
         */
        fun setPositiveButtonWithImage(text: String) = apply {
            args.putString(KEY_POSITIVE, text)
            args.putBoolean(KEY_POSITIVE_IMAGE, true)
        }

        fun setNegativeButton(text: String) = apply { args.putString(KEY_NEGATIVE, text) }

        fun setNeutralButton(text: String) = apply { args.putString(KEY_NEUTRAL, text) }

        fun bundle(): Bundle = args
    }

    /**
     * These references are set only between onViewCreated and onDestroyView, so the setters check
     * them for null.
     */
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var iconView: ImageView? = null
    private var positiveView: Button? = null

    var title: String?
        get() = arguments?.getString(KEY_TITLE)
        set(value) {
            // Writing to arguments first keeps the value for a view that is created later or after
            // recreation.
            args().putString(KEY_TITLE, value)
            titleView?.let { bindText(it, value) }
        }

    var message: String?
        get() = arguments?.getString(KEY_MESSAGE)
        set(value) {
            args().putString(KEY_MESSAGE, value)
            messageView?.let { bindText(it, value) }
        }

    var positiveButton: String?
        get() = arguments?.getString(KEY_POSITIVE)
        set(value) {
            args().putString(KEY_POSITIVE, value)
            positiveView?.let { bindButton(it, value, BUTTON_POSITIVE) }
        }

    /**
     * Missing arguments and a missing key both give 0.
     */
    protected val requestId: Int
        get() = arguments?.getInt(KEY_REQUEST_ID) ?: 0

    /**
     * Throws when the fragment is not attached, because context is then null.
     */
    protected val analytics: Analytics
        get() = (context!!.applicationContext as LobbyApplication).middleLayer.analytics

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, fragmentManager, tag)
    }

    override fun onDetach() {
        super.onDetach()
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, fragmentManager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(activity, R.style.Theme_AlertDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Outside touches do not close the dialog; a back press still cancels it and reaches
            // onCancel.
            setCanceledOnTouchOutside(false)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_fingerprint, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = args()

        // A missing logo flag reads as false, so the logo stays hidden unless Builder set it.
        view.findViewById<View>(R.id.fingerprint_logo).visibility =
            if (args.getBoolean(KEY_LOGO)) View.VISIBLE else View.GONE

        titleView = view.findViewById<TextView>(R.id.fingerprint_title).also { bindText(it, args.getString(KEY_TITLE)) }
        messageView = view.findViewById<TextView>(R.id.fingerprint_message).also { bindText(it, args.getString(KEY_MESSAGE)) }
        iconView = view.findViewById<ImageView>(R.id.fingerprint_icon).also {
            // Picks the detected icon when setFingerprintDetected ran before this view was made.
            it.setImageResource(if (args.getBoolean(KEY_DETECTED)) R.drawable.fingerprint_icon_detected else R.drawable.fingerprint_icon)
        }

        positiveView = view.findViewById<Button>(R.id.fingerprint_positive_button).also {
            bindButton(it, args.getString(KEY_POSITIVE), BUTTON_POSITIVE)
            if (args.getBoolean(KEY_POSITIVE_IMAGE)) {
                // The fingerprint image is placed at the start of the button text.
                it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fingerprint_button_icon, 0, 0, 0)
            }
        }
        bindButton(view.findViewById(R.id.fingerprint_negative_button), args.getString(KEY_NEGATIVE), BUTTON_NEGATIVE)
        bindButton(view.findViewById(R.id.fingerprint_neutral_button), args.getString(KEY_NEUTRAL), BUTTON_NEUTRAL)
    }

    /**
     * The dialog's window takes the width that the layout's root asks for.
     */
    override fun onStart() {
        super.onStart()
        // Sets the window width to the dialog_width dimension and lets its height wrap the
        // content.
        dialog?.window?.setLayout(resources.getDimensionPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        // Cleared so that setters called after the view is gone write only to arguments and hold
        // no dead views.
        titleView = null
        messageView = null
        iconView = null
        positiveView = null
        super.onDestroyView()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Cancelling, for example by back press, is reported as the neutral button with the
        // current request id.
        onButtonClick(requestId, BUTTON_NEUTRAL)
    }

    /**
     * Shows that the finger was recognised.
     */
    fun setFingerprintDetected() {
        // Stored in arguments so a recreated view also shows the detected icon.
        args().putBoolean(KEY_DETECTED, true)
        iconView?.setImageResource(R.drawable.fingerprint_icon_detected)
    }

    /**
     * Called after the dialog was closed by one of its buttons.
     */
    open fun onButtonClick(requestId: Int, buttonType: Int) {}

    /**
     * Runs the action with the parent fragment or, failing that, the activity when it listens.
     */
    protected fun callListener(action: (FingerprintDialogListener) -> Unit) {
        // The parent fragment is asked first; if neither it nor the activity listens, the action
        // does not run.
        val listener = parentFragment as? FingerprintDialogListener ?: activity as? FingerprintDialogListener
        listener?.let(action)
    }

    /**
     * Creates and attaches empty arguments when none are set, so the setters also work on a dialog
     * built without Builder.
     */
    private fun args(): Bundle = arguments ?: Bundle().also { arguments = it }

    private fun bindText(view: TextView, text: String?) {
        view.text = text
        // Null and empty text both hide the view.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindButton(button: Button, text: String?, buttonType: Int) {
        // Only null hides a button; an empty string still shows an empty button that closes the
        // dialog.
        if (text == null) {
            button.visibility = View.GONE
            return
        }
        button.visibility = View.VISIBLE
        button.text = text
        button.setOnClickListener {
            // Closes the dialog first, then tells the subclass which button was pressed.
            dismissAllowingStateLoss()
            onButtonClick(requestId, buttonType)
        }
    }

    companion object {
        /**
         * The three button types passed to onButtonClick.
         */
        const val BUTTON_POSITIVE = 0
        const val BUTTON_NEGATIVE = 1
        const val BUTTON_NEUTRAL = 2

        private const val KEY_REQUEST_ID = "fingerprint.requestId"
        private const val KEY_LOGO = "fingerprint.logo"
        private const val KEY_TITLE = "fingerprint.title"
        private const val KEY_MESSAGE = "fingerprint.message"
        private const val KEY_POSITIVE = "fingerprint.positive"
        private const val KEY_POSITIVE_IMAGE = "fingerprint.positiveImage"
        private const val KEY_NEGATIVE = "fingerprint.negative"
        private const val KEY_NEUTRAL = "fingerprint.neutral"
        private const val KEY_DETECTED = "fingerprint.detected"
    }
}
