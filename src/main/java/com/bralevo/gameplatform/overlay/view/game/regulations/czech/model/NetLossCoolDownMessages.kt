/*
 * Maps network notifications onto the two cool-down streams. Each getter call registers a new
 * event handler. Balance changes pass only when their balance type is 3.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

import com.bralevo.casino.gateway.game.messages.common.CooldownTimerNotification
import com.bralevo.system.gateway.security.authentication.messages.GameDynamicBalanceChangeNotification
import com.bralevo.unified.network.NCNetworkManager

import io.reactivex.Observable

class NetLossCoolDownMessages(
    private val networkManager: NCNetworkManager
) : INetLossCoolDownMessages {


    override val lostMoneyObservable: Observable<Double>
        get() = networkManager.registerEventHandler(GameDynamicBalanceChangeNotification::class.java)
            .filter { it.data.typeBalance != null && it.data.typeBalance.toInt() == 3 }
            .map { it.data.balanceInCents.toLong() / 100.0 }

    override val coolDownTimerObservable: Observable<CoolDownTimerData>
        get() = networkManager.registerEventHandler(CooldownTimerNotification::class.java)
            .map {
                CoolDownTimerData(
                    it.data.currentValue.toLong(),
                    it.data.limit * 60,
                    it.data.timeToReset.toLong()
                )
            }


}
