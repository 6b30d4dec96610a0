/*
 * The support-library counterpart of the framework toaster dialog, with the same frameless and
 * non-cancelable style and the same delegate forwarding. The ToasterDelegate is created in
 * onCreate from the "DIALOG_INFO_JSON" argument list, and every later callback reaches it through
 * !!. Unlike the framework version, this fragment does not retain its instance, so a configuration
 * change rebuilds both the fragment and its delegate.
 */
package com.bralevo.unified.dialogs.toaster.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralevo.unified.dialogs.toaster.ToasterDelegate
import com.bralevo.unified.dialogs.toaster.ToasterDialog

class ToasterMessageDialogSupport : android.support.v4.app.DialogFragment(), ToasterDialog {

    private var toaster: ToasterDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, 0)
        isCancelable = false

        // arguments is nullable here, so a fragment created without a Bundle fails at this point
        // with a NullPointerException.
        toaster = ToasterDelegate(this, arguments!!.getStringArrayList("DIALOG_INFO_JSON"))
        toaster!!.onCreate()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            toaster!!.onCreateDialog()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            toaster!!.onCreateView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toaster!!.onViewCreated(view)
    }

    override fun onResume() {
        super.onResume()
        toaster!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        toaster!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        toaster!!.onDestroy()
    }

    override fun getFragmentActivity() = activity

    /**
     * Uses the state-loss variant so dismissing after onSaveInstanceState does not throw.
     */
    override fun dismiss() = dismissAllowingStateLoss()

    override fun showToaster(message: String) {
        toaster!!.showToaster(message)
    }

}
