/*
 * Requests the after-login dialog each time a login event reports LoggedIn, but only when the
 * feature config enables it. subscribeToPopupEvent reads the config once and, if enabled, routes
 * login events into handleLogin. handleLogin pushes (this, AfterLoginMessage) onto a
 * PublishSubject that is exposed as showPopupEvent. A listener on that stream then calls
 * showDialog or hideDialog, which delegate to commonDialogs. unSubscribe disposes the login
 * subscription.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.support.v4.app.FragmentManager
import com.bralevo.middle.data.Repository
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.utils.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class AfterLoginPopup(override val priority: Int,
                      val commonDialogs: CommonDialogs,
                      private val loginEventObservable: Observable<LoginEvent>,
                      private val repository: Repository) : ILoginPopup {
    override val dialogId = 54
    /**
     * A PublishSubject does not replay, so requests emitted before anyone observes showPopupEvent
     * are lost.
     */
    private val messagesObservable = PublishSubject.create<Pair<ILoginPopup, DialogData>>()
    override val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>>
        get() = messagesObservable
    private var disposable: Disposable? = null


    override fun subscribeToPopupEvent() {
        val featureConfig = repository.getFeatureConfig()
        // The config is read only here; if the feature is disabled, nothing subscribes, disposable
        // stays null and unSubscribe does nothing.
        if (featureConfig.isAfterLoginPopupEnabled) {
            disposable = loginEventObservable.subscribe { handleLogin(it) }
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
        commonDialogs.showAfterLoginMessage(activity)
    }

    override fun hideDialog(activity: Activity) {
        // Hiding looks the dialog up by this fixed tag.
        commonDialogs.hideDialog(activity, "AFTER_LOGIN_DIALOG_TAG")
    }

    private fun handleLogin(lastLoginInfo: LoginEvent) {
        Logger.d("LOGIN_POPUP", lastLoginInfo.toString())
        when (lastLoginInfo.loginState) {
            // Every LoggedIn event emits a fresh request, so repeated logins give repeated
            // requests; all other states are dropped.
            LoginState.LoggedIn -> messagesObservable.onNext(Pair(this, DialogData.AfterLoginMessage))
            else -> {}
        }
    }
}
