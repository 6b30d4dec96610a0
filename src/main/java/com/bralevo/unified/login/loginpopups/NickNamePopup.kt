/*
 * Turns nickname notifications and failed nickname updates into popup requests for the login flow.
 * When the regulation config enables nickname support, subscribeToPopupEvent listens to the
 * nickname manager, and a notification without a nickname emits a NicknameMessage on
 * showPopupEvent. That message is then rendered by showDialog. Button 103 sends the entered
 * nickname for update and, on failure, emits the message again with its error flag set.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.bralevo.middle.data.Repository
import com.bralevo.middle.userservice.nickname.NicknameManager
import com.bralevo.system.gateway.security.authentication.messages.NicknameNotification
import com.bralevo.unified.commons.dialogs.CommonDialogs

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class NickNamePopup(
    override val priority: Int,
    private val nicknameManager: NicknameManager,
    val commonDialogs: CommonDialogs,
    private val repository: Repository
) : ILoginPopup {

    override val dialogId: Int = 44

    /**
     * A PublishSubject only delivers to observers subscribed at emission time, so popup requests
     * emitted before anyone observes showPopupEvent are lost.
     */
    private val messagesObservable = PublishSubject.create<Pair<ILoginPopup, DialogData>>()
    private var disposable: Disposable? = null

    override val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>>
        get() = messagesObservable

    override fun subscribeToPopupEvent() {
        if (isNicknameSupportEnabled()) {
            disposable = nicknameManager.observeUserNicknameNotification()
                .subscribe { message -> handleNicknameNotification(message) }
        }
    }

    override fun unSubscribe() {
        disposable?.also { if (!it.isDisposed) it.dispose() }
    }

    override fun showDialog(activity: FragmentManager, dialogData: DialogData) {
        (dialogData as? DialogData.NicknameMessage)?.also {
            commonDialogs.showNickNameMessage(activity, it.withError)
        }
    }

    override fun hideDialog(activity: Activity) = TODO("not implemented")

    /**
     * A missing regulation config counts as disabled.
     */
    private fun isNicknameSupportEnabled() = repository.regulationConfig?.isNicknameSupport ?: false

    private fun handleNicknameNotification(message: NicknameNotification?) {
        val nickname = message?.nicknameInfo?.nickname
        // A null message or null info is handled like an empty nickname, and a non-empty nickname
        // emits nothing.
        if (nickname.isNullOrEmpty()) {
            messagesObservable.onNext(Pair(this, DialogData.NicknameMessage(false)))
        }
    }

    override fun onButtonClick(buttonId: Int, extras: Bundle?) {
        when (buttonId) {
            103 -> {
                // Missing extras or a missing key give an empty string, not null.
                val nickname = extras?.run { getString("nicknameKey") }.orEmpty()
                nicknameManager.updateNickname(nickname)
                    .subscribe({}, { messagesObservable.onNext(Pair(this, DialogData.NicknameMessage(true))) })
            }
        }
    }
}
