/*
 * Hosts BrokenGameDialog in a support-library DialogFragment, in the same way as the framework
 * host. It forwards the lifecycle calls to a BrokenGameDialog made in onCreate and serves as that
 * dialog's BrokenGameDialogAbstract. Attach and detach are reported to DialogsBehaviorUtil with
 * the fragment's manager and tag, and both showing and closing use transactions that allow state
 * loss.
 */
package com.bralevo.unified.dialogs.brokengame

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil
import com.bralevo.unified.R
import com.bralevo.unified.commons.dialogs.AlertButtonListener

/**
 * Support-library host of BrokenGameDialog. It can only be left through its buttons.
 */
class BrokenGameDialogSupport : DialogFragment(), BrokenGameDialogAbstract {

    /**
     * Created in onCreate; every forwarding callback below comes after it.
     */
    private lateinit var delegate: BrokenGameDialog

    /**
     * activity!! throws when this is read while the fragment is detached.
     */
    override val dialogActivity: Activity
        get() = activity!!

    /**
     * The support parentFragment exists on every API level, so unlike the framework host no
     * version check is needed.
     */
    override val listener: AlertButtonListener?
        get() = parentFragment as? AlertButtonListener ?: activity as? AlertButtonListener

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, fragmentManager, tag)
    }

    override fun onDetach() {
        super.onDetach()
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, fragmentManager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancellable, so back press does nothing and only dismissDialog closes it.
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

    override fun dismissDialog() = dismissAllowingStateLoss()

    /**
     * Like show, but the transaction may be committed after the host saved its state.
     */
    fun showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
        // Adds the fragment under the tag without the state check that commit performs. A call
        // after onSaveInstanceState therefore does not throw, though the dialog may then be lost
        // if the host is restored.
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }
}
