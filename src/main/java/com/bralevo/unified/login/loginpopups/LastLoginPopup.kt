/*
 * Emits a last-login popup request whenever the user service reports last-login info with a date,
 * provided the feature or regulation config enables it, and shows that info with the date
 * reformatted for display. The enable check runs once, when subscribeToPopupEvent is called, so a
 * config that changes later has no effect until the next subscription. Requests reach the manager
 * through showPopupEvent; the manager later calls showDialog with the same DialogData.
 */
package com.bralevo.unified.login.loginpopups

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.bralevo.middle.data.Repository
import com.bralevo.middle.ums.UmsService
import com.bralevo.unified.commons.dialogs.CommonDialogs

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.text.SimpleDateFormat
import java.util.TimeZone

class LastLoginPopup(
        override val priority: Int,
        val commonDialogs: CommonDialogs,
        private val umsService: UmsService,
        private val repository: Repository) : ILoginPopup {

    override val dialogId: Int = 42

    private var disposable: Disposable? = null
    private val messagesObservable = PublishSubject.create<Pair<ILoginPopup, DialogData>>()

    /**
     * Adds nothing of its own: the button press is passed to the ILoginPopup default.
     */
    override fun onButtonClick(buttonId: Int, extras: Bundle?) {
        super.onButtonClick(buttonId, extras)
    }

    override val showPopupEvent: Observable<Pair<ILoginPopup, DialogData>> = messagesObservable

    override fun showDialog(activity: FragmentManager, dialogData: DialogData) {
        if (dialogData is DialogData.LastLoginMessage) {
            val userName = dialogData.lastLoginInfo.userName
            val lastLoginDate = dialogData.lastLoginInfo.lastLoginDate
            commonDialogs.showLastLoginDialog(activity, userName, getFormattedLoginDate(lastLoginDate))
        }
    }

    override fun hideDialog(activity: Activity) {
        commonDialogs.hideDialog(activity, "lastLoginDialogTag")
    }

    override fun subscribeToPopupEvent() {
        if (isLastLoginEnabled()) {
            // Both the info and its date must be non-null; otherwise the emission is dropped
            // without a request.
            disposable = umsService.lastLoginObservable.subscribe { lastLoginInfo ->
                lastLoginInfo?.let {
                    lastLoginInfo.lastLoginDate?.let {
                        messagesObservable.onNext(Pair(this, DialogData.LastLoginMessage(lastLoginInfo)))
                    }
                }
            }
        }
    }

    override fun unSubscribe() {
        disposable?.let { if (!it.isDisposed) it.dispose() }
    }

    // Enabled when either the feature config or the regulation config turns it on
    private fun isLastLoginEnabled(): Boolean {
        return repository.featureConfig?.isLastLoginEnabled == true ||
                repository.regulationConfig?.isLastLoginEnabled == true
    }

    // Falls back to the raw value when it cannot be parsed with the configured format
    private fun getFormattedLoginDate(loginDate: String): String {
        val date: String
        try {
            // Parses with the pattern and time zone from the licensee environment config, then
            // formats with a fixed pattern that uses the device's default zone. Any exception,
            // such as a ParseException when the string does not match the pattern, lands in the
            // catch and the raw string is shown instead.
            val umsDateFormat = repository.licenseeEnvironmentConfig.lastLoginResponseTimeFormat
            val timeZone = repository.licenseeEnvironmentConfig.lastLoginResponseTimeZone
            val utcFormat = SimpleDateFormat(umsDateFormat)
            utcFormat.timeZone = TimeZone.getTimeZone(timeZone)
            val value = utcFormat.parse(loginDate)
            val pstFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss z")
            date = pstFormat.format(value).toString()
        } catch (ex: Exception) {
            return loginDate
        }

        return date
    }
}
