/*
 * A notification panel with its view, a Boolean subject to follow, and text display.
 */
package com.bralevo.unified.commons.menu

import android.view.View

import io.reactivex.subjects.Subject

interface INotificationPanel {
    fun getView(): View
    fun subscribe(behavior: Subject<Boolean>)
    fun show(text: String)
}
