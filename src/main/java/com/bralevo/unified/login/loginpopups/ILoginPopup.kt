/*
 * Contract for login popups. A popup starts with subscribeToPopupEvent, emits (popup, data)
 * requests on showPopupEvent and stops with unSubscribe. It shows and hides its own dialog, and
 * popups order by priority.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import io.reactivex.Observable

interface ILoginPopup : Comparable<ILoginPopup>{
    val priority: Int
    val dialogId: Int
    val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>>
    fun subscribeToPopupEvent()
    fun unSubscribe()
    fun showDialog(activity: FragmentManager, dialogData: DialogData)
    fun hideDialog(activity: Activity)

    /**
     * For example, priorities 1 and 5 give -4, so priority 1 sorts first in ascending order.
     */
    override fun compareTo(other: ILoginPopup): Int =
        priority - other.priority

    /**
     * By default clicks are ignored; BrokenGamePopup overrides this.
     */
    fun onButtonClick(buttonId: Int, extras: Bundle?) {}
}
