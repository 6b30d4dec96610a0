/*
 * A framework DialogFragment that shows a frameless toaster dialog the user cannot cancel,
 * forwarding each lifecycle callback and showToaster call to a ToasterDelegate. The delegate is
 * built in onCreate from the "DIALOG_INFO_JSON" string list in the arguments. Every later callback
 * dereferences it with !!, so each one needs onCreate to have run first.
 */
package com.bralevo.unified.dialogs.toaster.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralevo.unified.dialogs.toaster.ToasterDelegate
import com.bralevo.unified.dialogs.toaster.ToasterDialog

class ToasterMessageDialog : DialogFragment(), ToasterDialog {

    private var toaster: ToasterDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
        // Retaining the instance keeps this fragment, and so its delegate, across configuration
        // changes instead of rebuilding them.
        retainInstance = true
        isCancelable = false

        // Throws if the arguments were never set, because the framework getter is read here
        // without a null check.
        toaster = ToasterDelegate(this, arguments.getStringArrayList("DIALOG_INFO_JSON"))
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

    override fun getFragmentActivity() = activity

    /**
     * Dismisses even after state has been saved, so a dismiss during pause does not throw but its
     * state change may be lost.
     */
    override fun dismiss() = dismissAllowingStateLoss()

    override fun showToaster(message: String) {
        toaster!!.showToaster(message)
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


}
