/*
 * Declares the two event streams the cool-down view model reads: net loss amounts and cool-down
 * timer readings.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

import io.reactivex.Observable

interface INetLossCoolDownMessages {

    val lostMoneyObservable: Observable<Double>

    val coolDownTimerObservable: Observable<CoolDownTimerData>

}
