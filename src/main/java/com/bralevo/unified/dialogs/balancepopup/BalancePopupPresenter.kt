/*
 * Drives the balance popup. When the view is created, it subscribes to user-state changes and to a
 * krise balance stream, and pushes each result to the view. It also wires the krise row click to
 * open the shop URL in a web view. Both subscriptions live in a CompositeDisposable that
 * onViewCreated creates and onViewDestroyed disposes, so onViewCreated must run first. A
 * logged-out state, opening the shop or a deposit click all dismiss the view.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.view.View
import com.bralevo.middle.features.krise.KRiseHelper
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.utils.rx.RxBridge
import com.bralevo.unified.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import rx.functions.Action1

class BalancePopupPresenter(
    private val view: BalancePopupContract.View,
    private val navigator: BalancePopupContract.Navigator,
    private val model: BalancePopupContract.Model,
    private val depositClickListener: View.OnClickListener
) :
    BalancePopupContract.Presenter {

    /**
     * Null until onViewCreated runs; onViewDestroyed dereferences it with !!, so it throws if
     * called earlier.
     */
    private var compositeDisposable: CompositeDisposable? = null


    override fun onViewCreated() {
        compositeDisposable = CompositeDisposable()
        compositeDisposable!!.add(RxBridge.create(model.getUserStateObservable())
            .subscribe(Consumer { userState -> applyUserState(userState) }))
        // Applies the current state at once, so the popup is filled without waiting for the
        // observable to emit.
        applyUserState(model.getUserState())

        // Negative values are filtered out: -1 never reaches the view, while 0 adds a krise row
        // showing "0".
        compositeDisposable!!.add(model.getKriseBalanceSubject().filter({ balance -> balance >= 0 })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { balance ->
                val kriseBalance = Balance(balance.toString(), "LOBBY_BALANCE_POPUP_KRISE_BALANCE", KRiseHelper.kriseType, true)
                view.showKingdomRiseView(kriseBalance)
            }))

        view.setOnKriseBalanceListener(View.OnClickListener { navigateToKRiseShop() })
        model.requestKriseBalanceUpdate()
    }

    override fun navigateToKRiseShop() {
        // The shop URL is resolved asynchronously; on error it is only logged and the popup stays
        // open. This subscription is not added to compositeDisposable.
        RxBridge.create(model.middleLayer.urls.getUrl("krise", null))
            .map { url -> KRiseHelper.toShopPage().replacePlaceholders(url) }
            .subscribe(Action1 { url ->
                navigator.openUrlInWebView(url, true)
                model.middleLayer.analytics.sendEvent(Events.just("shop_opened").withPlaceholder("{source}", "balance_pop_up"))
                view.dismissView()
            }) { throwable -> Logger.e(throwable) }
    }

    private fun applyUserState(userState: UserState) {
        // A logged-out user gets no balance list; the popup closes instead.
        if (userState.isLoggedIn) {
            view.showUserBalance(userState.splitBalances)
        } else {
            view.dismissView()
        }
    }

    override fun onViewDestroyed() {
        if (!compositeDisposable!!.isDisposed) {
            compositeDisposable!!.dispose()
        }
    }

    /**
     * Forwards the click to the listener passed in by the creator, then closes the popup.
     */
    override fun onDepositClick(v: View) {
        depositClickListener.onClick(v)
        view.dismissView()
    }
}
