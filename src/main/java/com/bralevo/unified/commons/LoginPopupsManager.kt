/*
 * A lifecycle-observing contract for popups after login: it shows pending popups, reports button
 * presses, exposes String streams and saves its state into a Bundle.
 */
package com.bralevo.unified.commons

import android.arch.lifecycle.LifecycleObserver
import android.os.Bundle

import io.reactivex.Observable

interface LoginPopupsManager : LifecycleObserver {

    fun showPendingPopups()

    fun loginPopupsShown(): Observable<String>

    fun onLoginPopupButtonPressed(alertId: Int, buttonId: Int, extras: Bundle?)

    fun launchGameListener(): Observable<String>

    fun onSaveInstanceState(outState: Bundle);

}
