/*
 * Adapts IMiddleLayer to the popup's Model and keeps no state of its own. Each call reads from or
 * forwards to the user service or the repository. The user-state stream is passed through
 * RxBridge.create to produce the rx Observable the contract declares, and the Krise balance
 * Subject is returned as the repository holds it.
 */
package com.bralevo.unified.dialogs.balancepopup

import com.bralevo.middle.IMiddleLayer
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.utils.rx.RxBridge
import io.reactivex.subjects.Subject
import rx.Observable

class BalancePopupModel(override val middleLayer: IMiddleLayer) : BalancePopupContract.Model {

    override fun getUserState(): UserState = middleLayer.userService.userState

    override fun getUserStateObservable(): Observable<UserState> {
        return RxBridge.create(middleLayer.userService.userStateObservable)
    }

    override fun getKriseBalanceSubject(): Subject<Long> {
        return middleLayer.repository.userInfo.kriseBalanceSubject
    }

    override fun requestKriseBalanceUpdate() {
        middleLayer.userService.requestKRiseBalanceUpdate()
    }
}
