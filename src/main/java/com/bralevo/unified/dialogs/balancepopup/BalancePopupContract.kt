/*
 * Declares the interfaces through which the balance popup's parts talk. BalancePopupDialog
 * implements View and builds a BalancePopupPresenter, and BalancePopupModel implements Model over
 * the middle layer.
 */
package com.bralevo.unified.dialogs.balancepopup

import com.bralevo.middle.IMiddleLayer
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.commons.model.UserState
import io.reactivex.subjects.Subject
import rx.Observable

class BalancePopupContract {

    interface View {

        fun dismissView()

        fun showKingdomRiseView(balance: Balance)

        fun showUserBalance(balances: List<Balance>)

        fun setOnKriseBalanceListener(listener: android.view.View.OnClickListener)
    }

    interface Presenter {

        /**
         * The dialog calls this on every resume and calls onViewDestroyed on every pause.
         */
        fun onViewCreated()

        fun onViewDestroyed()

        fun navigateToKRiseShop()

        fun onDepositClick(v: android.view.View)
    }

    interface Model {

        val middleLayer: IMiddleLayer

        fun getUserState(): UserState

        /**
         * This returns an rx Observable, while the Krise balance comes as an io.reactivex Subject,
         * so callers deal with both Rx libraries.
         */
        fun getUserStateObservable(): Observable<UserState>

        fun getKriseBalanceSubject(): Subject<Long>

        fun requestKriseBalanceUpdate()
    }

    interface Navigator {
        fun openUrlInWebView(it: String, noHeader: Boolean = false)
    }

}
