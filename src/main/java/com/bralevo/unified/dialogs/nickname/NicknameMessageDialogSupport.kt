/*
 * Hosts the nickname dialog as a support DialogFragment that back press or outside touch cannot
 * dismiss, and hands view creation and setup to NicknameMessageDialog. The delegate is created in
 * onCreate, which the fragment lifecycle runs before onCreateView and onViewCreated use it.
 */
package com.bralevo.unified.dialogs.nickname

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralevo.unified.R

class NicknameMessageDialogSupport : DialogFragment() {

	private lateinit var delegate: NicknameMessageDialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isCancelable = false
		delegate = NicknameMessageDialog(this)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return Dialog(activity, R.style.Theme_AlertDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return delegate.onCreateView(inflater, container, savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		delegate.onViewCreated(view, savedInstanceState, arguments)
	}
}
