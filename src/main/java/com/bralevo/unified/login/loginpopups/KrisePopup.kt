/*
 * Turns a logged-in event whose broken-games info is KriseGames into a queued popup request, shows
 * the pending dialog when the manager picks it, and on button 0 forwards the remembered game code
 * to launchGameSubject. Requests go out through showPopupEvent; the manager orders them, calls
 * showDialog, then routes the button press back here.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.bralevo.middle.userservice.KriseGames
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.dialogs.CommonDialogs

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class KrisePopup(
        override val priority: Int,
        val commonDialogs: CommonDialogs,
        private val loginEventObservable: Observable<LoginEvent>,
        val launchGameSubject: PublishSubject<String>) : ILoginPopup {

    override val dialogId: Int = 55

    private var disposable: Disposable? = null
    /**
     * Set only by showDialog, so a button press before any KriseMessage is shown sends nothing.
     */
    var gameID: String? = null

    private val messagesObservable = PublishSubject.create<Pair<ILoginPopup, DialogData>>()
    override val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>> = messagesObservable

    override fun subscribeToPopupEvent() {
        // Only LoggedIn events carrying KriseGames produce a request; every other event is
        // ignored.
        disposable = loginEventObservable.subscribe {
            val loginState = it.loginState
            if (loginState == LoginState.LoggedIn) {
                val brokenGames = it.brokenGamesInfo
                if (brokenGames is KriseGames) {
                    messagesObservable.onNext(Pair(this, DialogData.KriseMessage(brokenGames.game)))
                }
            }
        }
    }

    override fun unSubscribe() {
        disposable?.let { if (!it.isDisposed) it.dispose() }
    }

    override fun showDialog(activity: FragmentManager, dialogData: DialogData) {
        if (dialogData is DialogData.KriseMessage) {
            gameID = dialogData.gameCode
            commonDialogs.showKRisePendingDialog(activity)
        }
    }

    override fun hideDialog(activity: Activity) {
        TODO("not implemented")
    }

    override fun onButtonClick(buttonId: Int, extras: Bundle?) {
        if (buttonId == 0) {
            // The subject is shared with the manager, which exposes it through launchGameListener.
            gameID?.let { launchGameSubject.onNext(it) }
        }
    }
}
