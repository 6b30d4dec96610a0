/*
 * Adds the lobby's clock widget to a FrameLayout and shows or hides it each time the game mode
 * changes. Setup subscribes to the user's game-mode stream, and every emission goes to
 * showClockWidget, which creates and configures the widget the first time the clock is allowed.
 * Setup may also subscribe to the server time offset, which uses an RxJava 1 Subscription, while
 * the game-mode stream uses an RxJava 2 Disposable. The host calls onActivityStart and
 * onActivityStop to show and hide the widget, and onActivityDestroy to release both subscriptions.
 */
package com.bralevo.unified.html.game

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bralevo.gameplatform.overlay.view.game.IClockWidget
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.html.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import rx.Subscription

class RegulationClockWrapper(private val view: View, private val lobby: GamesLobbyInterface, private val gameWrapper: GameWrapper) {

    private var serverTimeOffsetSubscription: Subscription? = null
    private var gameModeSubscription: Disposable?
    private var topUserName: TextView? = null
    private var topClockWidget: IClockWidget? = null
    private var showUserName = false

    init {
        gameModeSubscription = subscribeOnGameModeChange()
    }

    /**
     * Does nothing while the lobby clock is disabled. If the wrapper allows the clock in this
     * mode, the widget is created once and then shown. Otherwise it is hidden, but only if a
     * widget exists and its isClockWidgetEnable is set.
     */
    fun showClockWidget(isRealMode: Boolean) {
        if (lobby.isClockEnable) {
            if (gameWrapper.canShowRegulationClock(isRealMode)) {
                if (topClockWidget == null) setupClockWidget(isRealMode)
                setClockVisibility(true)
                return
            }

            topClockWidget?.run { if (isClockWidgetEnable) setClockVisibility(false) }
        }
    }

    private fun setClockVisibility(isShow: Boolean) {
        topClockWidget!!.run {
            showClockWidgetEnable(isShow)
            visibility = if (isShow) View.VISIBLE else View.GONE
            if (isShow) startUpdateTime()
        }
    }

    private fun setupClockWidget(isRealMode: Boolean) {
        // Chosen by a resource flag and applied through setDateFormat below, separately from the
        // timer format taken from lobby.dateFormat.
        val format = if (view.resources.getBoolean(R.bool.isFullDataFormat)) "yyyy-MM-dd HH:mm:ss" else "HH:mm"
        topClockWidget = lobby.getClockWidget(view.context)
        // This is always true here, because setup is only reached after the isClockEnable check in
        // showClockWidget.
        topClockWidget!!.showClockWidgetEnable(lobby.isClockEnable)
        (view as FrameLayout).addView(topClockWidget!!.view)

        topClockWidget!!.run {
            // Reads the lobby's own real-mode flag, not the isRealMode argument.
            showTimer(lobby.isSessionTimerEnabled && lobby.isRealMode)
            setTimerFormat(lobby.dateFormat)
            showClock(lobby.isInGameClockEnabled)
            // Local time and server time exclude each other, so the server offset is only checked
            // when local time is off.
            if (lobby.gameConfig.isShowLocalTime) setPrefix(I18N.get("GAMEUI_TOP_BAR_LOCAL_TIME_PREFIX"))
            else checkServerTimeOption()
        }

        topUserName = topClockWidget!!.getTopUserName()
        topUserName!!.visibility = View.GONE
        topClockWidget!!.setDateFormat(format)

        showUserName = lobby.gameConfig.showUserName()
        if (!showUserName) {
            topUserName!!.visibility = View.GONE
        } else {
            // The isRealMode of the first call decides this, and later mode changes do not update
            // it.
            topUserName!!.visibility = if (isRealMode) View.VISIBLE else View.GONE
            topUserName!!.text = lobby.userInfo.loginCredentials.userName
        }
    }

    private fun checkServerTimeOption() {
        setServerTimeEnabled(lobby.isServerTimeEnabled)
    }

    private fun setServerTimeEnabled(enabled: Boolean) {
        // The session timer state is set before the server-time decision, so it is applied on both
        // paths.
        topClockWidget?.setSessionTimerState(lobby.isRealMode, lobby.sessionStartTime)
        // The offset needs all three conditions. If the offset stream fails, the offset falls back
        // to 0.
        if (lobby.hasServerTimeSetting() && lobby.isRealMode && enabled) {
            serverTimeOffsetSubscription = lobby.serverTimeOffset.subscribe({ offset -> topClockWidget?.setTimeOffset(offset) }, { topClockWidget?.setTimeOffset(0) })
        } else {
            topClockWidget?.setTimeOffset(0)
        }
    }

    /**
     * The emissions are moved to the main thread because showClockWidget changes views.
     */
    private fun subscribeOnGameModeChange() =
            lobby.userGameService.gameModeObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{ isRealMode -> showClockWidget(isRealMode)}

    /**
     * Before the widget is created, this and onActivityStop do nothing.
     */
    fun onActivityStart() {
        startUpdateTime()
    }

    fun onActivityStop() {
        stopUpdateTime()
    }

    /**
     * Each subscription is released only if it is still active.
     */
    fun onActivityDestroy() {
        serverTimeOffsetSubscription?.apply {
            if (!isUnsubscribed) unsubscribe()
        }

        gameModeSubscription?.apply {
            if (!isDisposed) dispose()
        }
    }

    private fun startUpdateTime() {
        topClockWidget?.show()
    }

    private fun stopUpdateTime() {
        topClockWidget?.hide()
    }
}
