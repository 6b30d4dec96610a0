/*
 * Shows the user's balance as a dialog fragment on phones or as a drop-down PopupWindow under an
 * anchor view on tablets. The factory captures the middle layer, fragment manager, anchor and
 * deposit listener, and show() picks the path from the anchor's context each time it is called.
 * The dialog path hands the deposit listener to BalancePopupDialog before showing it, and the
 * popup path passes it through BalancePopupView's init.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils

class BalancePopup private constructor(private val middleLayer: MiddleLayer,
                                       private val fragmentManager: FragmentManager,
                                       private val anchor: View,
                                       private val depositClickListener: View.OnClickListener) {

    fun show() {
        if (AndroidUtils.isTablet(anchor.context)) {
            showPopup()
        } else {
            showDialog()
        }
    }

    private fun showDialog() = BalancePopupDialog.newInstance().run {
        setDepositListener(depositClickListener)
        showDialog(this@BalancePopup.fragmentManager)
    }

    private fun showPopup() {
        val context = anchor.context
        val popupView: BalancePopupView = BalancePopupView.newInstance(context)
        // Width comes from a fixed dimension and height wraps the content. The last argument makes
        // the window focusable, so it receives key events such as back.
        val popupWindow = PopupWindow(popupView, context.resources.getDimensionPixelSize(R.dimen.phone_328dp_w),
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupView.init(middleLayer, popupWindow, View.OnClickListener {
            depositClickListener.onClick(it)
        })
        popupWindow.apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            animationStyle = R.style.Animations_PopDownMenu
            // The view is notified however the window closes, including by an outside touch.
            setOnDismissListener { popupView.dismissView() }
        }
        // The x offset lines the popup's right edge up with the anchor's right edge. For example,
        // an anchor 120 px wide and a popup 300 px wide give an offset of -180.
        popupWindow.showAsDropDown(anchor, anchor.width - popupWindow.width,
                context.resources.getDimensionPixelSize(R.dimen.phone_8dp_h))
    }

    companion object {

        @JvmStatic
        fun newInstance(middleLayer: MiddleLayer,
                        fragmentManager: FragmentManager,
                        anchor: View,
                        depositClickListener: View.OnClickListener): BalancePopup {
            return BalancePopup(middleLayer, fragmentManager, anchor, depositClickListener)
        }
    }
}
