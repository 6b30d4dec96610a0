/*
 * Collects popup requests from five login popups into a priority queue and shows them one at a
 * time on the UI thread, waiting for a button press before moving to the next. Each popup is
 * subscribed in the constructor; its showPopupEvent emissions are queued, a logout empties the
 * queue, and onLoginPopupButtonPressed routes the press to the matching popup by dialogId and then
 * shows the next entry. When nothing is queued and no dialog is showing, an empty string is
 * emitted on loginPopupsShown. Only the showing flag survives recreation through the saved Bundle;
 * queued requests do not.
 */
package com.bralevo.unified.login.loginpopups

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.bralevo.middle.data.Repository
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.middle.userservice.nickname.NicknameManager
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.LoginPopupsManager
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.login.LaunchGame
import com.bralevo.unified.utils.Logger

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.Comparator
import java.util.PriorityQueue

class LoginPopupsManagerImpl(
        umsService: UmsService,
        commonDialogs: CommonDialogs,
        repository: Repository,
        nicknameManager: NicknameManager,
        private val loginEventObservable: Observable<LoginEvent>,
        launchGame: LaunchGame?,
        private val fragmentManager: FragmentManager,
        savedInstanceState: Bundle?) : LoginPopupsManager {

    private val launchGameSubject: PublishSubject<String> = PublishSubject.create()
    private val loginPopupsShowed: PublishSubject<String> = PublishSubject.create()

    private var compositeDisposable = CompositeDisposable()

    private val loginPopups: MutableList<ILoginPopup>

    /**
     * Polling returns the smallest entry under ILoginPopup's compareTo; 5 is only the initial
     * capacity, not a limit.
     */
    private var dialogsPriorityQueque: PriorityQueue<Pair<ILoginPopup, DialogData>> =
            PriorityQueue<Pair<ILoginPopup, DialogData>>(5, Comparator { o1, o2 -> o1.first.compareTo(o2.first) })

    private var isMessageShowing: Boolean

    init {
        // Restored so that a dialog still on screen after recreation blocks a new one until its
        // button is pressed.
        isMessageShowing = savedInstanceState?.getBoolean(IS_MESSAGE_SHOWING) ?: false

        loginPopups = mutableListOf<ILoginPopup>()
        loginPopups.apply {
            add(AfterLoginPopup(1, commonDialogs, loginEventObservable, repository))
            add(LastLoginPopup(2, commonDialogs, umsService, repository))
            add(NickNamePopup(3, nicknameManager, commonDialogs, repository))
            add(BrokenGamePopup(4, commonDialogs, loginEventObservable, launchGame, launchGameSubject))
            add(KrisePopup(5, commonDialogs, loginEventObservable, launchGameSubject))
        }

        subscribeToEvents()
    }

    override fun launchGameListener(): Observable<String> {
        return launchGameSubject
    }

    override fun loginPopupsShown(): Observable<String> {
        return loginPopupsShowed
    }

    override fun showPendingPopups() {
        Logger.d(TAG, "")
        processPendingPopups()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(IS_MESSAGE_SHOWING, isMessageShowing)
    }

    override fun onLoginPopupButtonPressed(alertId: Int, buttonId: Int, extras: Bundle?) {
        // KrisePopup has dialogId 55 and LastLoginPopup 42, so a press on alertId 55 goes to the
        // Krise popup; with no match the press is ignored, but the flag is still cleared and the
        // next dialog shown.
        loginPopups.firstOrNull { it.dialogId == alertId }?.onButtonClick(buttonId, extras)
        isMessageShowing = false
        processPendingPopups()
    }

    private fun subscribeToEvents() {

        loginPopups.forEach {
            it.subscribeToPopupEvent()
            compositeDisposable.add(it.showPopupEvent
                    .subscribe {
                        Logger.d(TAG, "Dialog added to queue $it")
                        dialogsPriorityQueque.offer(it)
                    })
        }
        compositeDisposable.add(loginEventObservable.subscribe {
            if (it.loginState == LoginState.LoggedOut) {
                dialogsPriorityQueque.clear()
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.d(TAG, "")
        loginPopups.forEach { it.unSubscribe() }
        compositeDisposable.clear()
    }

    private fun processPendingPopups() {
        Logger.d(TAG, "pending dialogs -  ${dialogsPriorityQueque.size}")
        AndroidUtils.runOnUiThread(Runnable {
            // Example: with two queued requests, the first call shows one and sets the flag; a
            // second call does nothing until a button press clears it, which shows the other; the
            // call after that, with the queue empty, emits the finished signal.
            if (!dialogsPriorityQueque.isEmpty() && !isMessageShowing) {
                val pair = dialogsPriorityQueque.poll()
                Logger.d(TAG, "show dialog -  ${pair.first}")
                pair.first.showDialog(fragmentManager, pair.second)
                isMessageShowing = true
            } else if (!isMessageShowing) {
                loginPopupsShowed.onNext("")
            }
        })
    }

    companion object {
        private const val TAG = "LOGIN_POPUP"
        private const val IS_MESSAGE_SHOWING = "IS_MESSAGE_SHOWING"
    }
}
