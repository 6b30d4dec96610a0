/*
 * Turns net loss and cool-down timer messages into two LiveData strings for an overlay. The
 * formatted loss is shown only while the game is not busy. Each timer message restarts a
 * one-second ticker, which counts played seconds up from the reported value. It also restarts a
 * one-shot timer that posts zeroes and stops the ticker after the cool-down period. Both Timer
 * fields are swapped under the instance lock, and onCleared disposes the subscription and cancels
 * both timers.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.LiveDataReactiveStreams
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.bralevo.gameplatform.context.IGameBusyInterface
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.model.ICoolDownTimeFormatter
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.model.INetLossCoolDownMessages
import com.bralevo.middle.MoneyFormatter
import com.bralevo.unified.utils.Logger

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicLong

class NetLossCoolDownViewModel(
    private val coolDownMessages: INetLossCoolDownMessages,
    private val iGameBusyInterface: IGameBusyInterface,
    private val moneyFormatter: MoneyFormatter,
    private val timeFormatter: ICoolDownTimeFormatter
) : ViewModel() {

    /**
     * With LATEST, a slow observer gets only the newest formatted loss, and
     * LiveDataReactiveStreams subscribes only while the LiveData is observed.
     */
    val netLoss: LiveData<String> = LiveDataReactiveStreams.fromPublisher(
        getLostMoneyObservable().toFlowable(BackpressureStrategy.LATEST)
    )
    val coolDownTimerLiveData = MutableLiveData<String>()

    private var activityTimer = Timer()
    private var coolDownTimer = Timer()

    private val coolDownTimerDisposable = coolDownMessages
        .coolDownTimerObservable
        .subscribe {
            // Played time past the limit is capped for display: current 3700 with limit 3600 posts
            // 01:00:00, and the ticker then posts nothing more.
            if (it.currentlyPlayedTime > it.playingTimeLimit)
                coolDownTimerLiveData.postValue(timeFormatter.formatTime(it.playingTimeLimit))
            startActivityTimer(it.currentlyPlayedTime, it.playingTimeLimit, it.coolDownPeriod)
        }


    /**
     * Cancels and replaces any previous ticker, so only the newest message drives the clock.
     */
    @Synchronized
    private fun startActivityTimer(current: Long, limit: Long, coolDownPeriod: Long) {
        Logger.d(current.toString())
        activityTimer.cancel()
        val timer = Timer("activity timer")
        activityTimer = timer
        // Each run gets its own counter captured by its task, so a replaced ticker cannot disturb
        // the new one.
        val currentValue = AtomicLong(current)
        startCoolDownTimer(coolDownPeriod)
        timer.schedule(object : TimerTask() {
            override fun run() {
                Logger.d(currentValue.toString())
                if (currentValue.get() <= limit)
                    coolDownTimerLiveData.postValue(timeFormatter.formatTime(currentValue.get()))
                if (currentValue.get() >= limit) {
                    synchronized(this@NetLossCoolDownViewModel) {
                        timer.cancel()
                        // Only the current ticker restarts the cool-down, so the period is counted
                        // again from reaching the limit: current 3590 with limit 3600 reaches
                        // 01:00:00 on its eleventh tick.
                        if (activityTimer === timer)
                            startCoolDownTimer(coolDownPeriod)
                    }
                }
                // The increment comes after the checks, so the first tick at delay 0 shows the
                // reported value itself.
                currentValue.addAndGet(1)
            }
        }, 0, 1000L)
    }

    @Synchronized
    private fun startCoolDownTimer(coolDownPeriod: Long) {
        // Only the latest countdown may fire; the period is in seconds, hence the times 1000.
        coolDownTimer.cancel()
        coolDownTimer = Timer("cool down timer")
        Logger.d(coolDownPeriod.toString())
        coolDownTimer.schedule(object : TimerTask() {
            override fun run() {
                coolDownTimerLiveData.postValue("00:00:00")
                // Stops whichever ticker is current when the period ends.
                activityTimer.cancel()
            }
        }, coolDownPeriod * 1000)
    }

    private fun getLostMoneyObservable(): Observable<String> {
        // Emits nothing until both sources have emitted, then re-emits the latest loss once the
        // game is no longer busy.
        return Observable.combineLatest(
            coolDownMessages.lostMoneyObservable,
            iGameBusyInterface.busyObservableRx2,
            BiFunction<Double, Boolean, Pair<Double, Boolean>> { lostBalance, isGameBusy ->
                return@BiFunction Pair(lostBalance, isGameBusy)
            })
            .filter { !(it.second) }
            .map { moneyFormatter.formatMoney(it.first) }
    }

    override fun onCleared() {
        super.onCleared()
        coolDownTimerDisposable.dispose()
        activityTimer.cancel()
        coolDownTimer.cancel()
    }
}
