/*
 * Turns LoggedIn events that carry BrokenGames info into BrokenGameMessage requests holding the
 * game list and force flag. No request is made when the game currently being launched is in that
 * list. showDialog hands the list and flag to commonDialogs. onButtonClick forwards the game id of
 * button 107 from the extras onto launchGameSubject, a subject supplied by the caller. As with the
 * other popups, listeners must observe showPopupEvent before login events arrive.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.login.LaunchGame
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class BrokenGamePopup(override val priority: Int,
                      val commonDialogs: CommonDialogs,
                      private val loginEventObservable: Observable<com.bralevo.middle.userservice.LoginEvent>,
                      private val launchGame: LaunchGame?,
                      val launchGameSubject: PublishSubject<String>) : ILoginPopup {
    override val dialogId = 51
    private val messagesObservable = PublishSubject.create<Pair<ILoginPopup, DialogData>>()
    override val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>> = messagesObservable
    private var disposable: Disposable? = null

    override fun subscribeToPopupEvent() {
        // Unlike AfterLoginPopup, this subscription is not gated by feature config.
        disposable = loginEventObservable.subscribe { loginEvent ->
            when (loginEvent.loginState) {
                LoginState.LoggedIn -> {
                    val brokenGamesInfo = loginEvent.brokenGamesInfo
                    // If the info is null or of any other type, the smart cast fails and nothing
                    // is emitted.
                    if (brokenGamesInfo is BrokenGames) {
                        val brokenGames = brokenGamesInfo.games
                        // The id is null when there is no launchGame or gameInfo, so contains is
                        // false and the popup shows. For example, with games ["a","b"], launching
                        // "b" suppresses the popup, while launching "c" shows it.
                        val game = launchGame?.gameInfo?.id
                        // No popup when the game being launched is itself one of the broken games
                        if (!brokenGames.contains(game)) {
                            messagesObservable.onNext(Pair(this,
                                    DialogData.BrokenGameMessage(brokenGamesInfo.games,
                                            brokenGamesInfo.isForce)))
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun unSubscribe() {
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    override fun showDialog(activity: FragmentManager, dialogData: DialogData) {
        // Any other DialogData case is ignored without error.
        if (dialogData is DialogData.BrokenGameMessage) {
            commonDialogs.showBrokenGameDialog(activity, dialogData.games, dialogData.isForce)
        }
    }

    override fun hideDialog(activity: Activity) {
        TODO("not implemented")
    }

    override fun onButtonClick(buttonId: Int, extras: Bundle?) {
        when (buttonId) {
            107 -> {
                // A missing bundle or key yields an empty id, and that empty id is still emitted.
                val gameId = extras?.getString("brokenGameKey") ?: ""
                launchGameSubject.onNext(gameId)
            }
        }
    }
}
