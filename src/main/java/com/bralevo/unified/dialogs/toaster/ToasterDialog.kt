package com.bralevo.unified.dialogs.toaster

import android.app.Activity
import android.app.Dialog

/**
 * Host that owns the dialog and activity which ToasterDelegate drives.
 */
interface ToasterDialog {
    fun dismiss()
    /**
     * Null when no activity is attached.
     */
    val fragmentActivity: Activity?
    val dialog: Dialog
    fun showToaster(message: String)
}
