package com.bralevo.unified.dialogs.brokengame

import android.app.Activity

import com.bralevo.unified.commons.dialogs.AlertButtonListener

/**
 * What BrokenGameDialog needs from its host fragment, whichever fragment library it comes from.
 */
interface BrokenGameDialogAbstract {

    /**
     * The activity the dialog is attached to; only read while attached.
     */
    val dialogActivity: Activity

    /**
     * The parent fragment when it listens for alert buttons, otherwise the activity when it does.
     */
    val listener: AlertButtonListener?

    fun dismissDialog()
}
