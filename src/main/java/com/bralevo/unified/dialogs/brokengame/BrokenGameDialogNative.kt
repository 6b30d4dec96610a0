/*
 * Hosts BrokenGameDialog in a framework DialogFragment. Each lifecycle call the dialog needs is
 * passed on to a BrokenGameDialog created in onCreate, and that dialog gets this fragment back as
 * its BrokenGameDialogAbstract. The fragment cannot be cancelled, reports its attach and detach to
 * DialogsBehaviorUtil under its tag, and closes itself with dismissAllowingStateLoss.
 */
package com.bralevo.unified.dialogs.brokengame

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil
import com.bralevo.unified.R
import com.bralevo.unified.commons.dialogs.AlertButtonListener

/**
 * Framework host of BrokenGameDialog, the twin of BrokenGameDialogSupport. The framework
 * DialogFragment already has showAllowingStateLoss.
 */
class BrokenGameDialogNative : DialogFragment(), BrokenGameDialogAbstract {

    /**
     * Set in onCreate, which runs before onCreateView and every later callback that forwards to
     * it.
     */
    private lateinit var delegate: BrokenGameDialog

    override val dialogActivity: Activity
        get() = activity

    override val listener: AlertButtonListener?
        get() {
            // The framework parentFragment exists only from API 17, the level after JELLY_BEAN, so
            // older devices go straight to the activity.
            val parent = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) parentFragment else null
            return parent as? AlertButtonListener ?: activity as? AlertButtonListener
        }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Reports the attached state under this fragment's manager and tag; onDetach reports false
        // with the same pair.
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, fragmentManager, tag)
    }

    override fun onDetach() {
        super.onDetach()
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, fragmentManager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps do not close the dialog; only dismissDialog does.
        isCancelable = false
        delegate = BrokenGameDialog(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(activity, R.style.Theme_AlertDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        delegate.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.onViewCreated(view, savedInstanceState, arguments)
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart()
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        delegate.onSaveInstanceState(outState)
    }

    /**
     * Allows closing after the host saved its state, where a plain dismiss would throw.
     */
    override fun dismissDialog() = dismissAllowingStateLoss()
}
