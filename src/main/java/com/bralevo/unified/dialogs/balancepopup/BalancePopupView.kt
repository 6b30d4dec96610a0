/*
 * A LinearLayout inflated from the balance_popup layout that acts as the view side of the popup
 * contract. init looks up the list and deposit button, builds the model, navigator and presenter,
 * starts the presenter and applies the lobby style. Every lateinit field is set in init, so init
 * must be called after newInstance and before any other method. Balance rows go through a
 * BalancesAdapter. dismissView stops the presenter's subscriptions before closing the PopupWindow.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.utils.StyleHelper

/**
 * Popup with user balances, shown while the user is logged in.
 */
class BalancePopupView : LinearLayout, BalancePopupContract.View {
    private lateinit var adapter: BalancesAdapter
    private lateinit var balanceList: RecyclerView
    private lateinit var depositButton: AppCompatButton
    /**
     * Supplied by the caller of init; dismissView closes it.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var middleLayer: IMiddleLayer
    private lateinit var presenter: BalancePopupContract.Presenter
    

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The presenter calls this from onViewCreated, after init has already created the adapter.
     */
    override fun setOnKriseBalanceListener(listener: View.OnClickListener) {
        adapter.onKriseListener = listener
    }

    fun init(middleLayer: MiddleLayer, popupWindow: PopupWindow, depositClickListener: View.OnClickListener) {
        this.popupWindow = popupWindow
        this.middleLayer = middleLayer
        balanceList = findViewById(R.id.balances_list)
        balanceList.layoutManager = LinearLayoutManager(balanceList.context, RecyclerView.VERTICAL, false)
        adapter = BalancesAdapter(emptyList())
        balanceList.adapter = adapter
        depositButton = findViewById(R.id.deposit_btn)
        // Passes the deposit button itself to the presenter as the clicked view, not the lambda's
        // ignored argument.
        depositButton.setOnClickListener { _ -> presenter.onDepositClick(depositButton) }
        depositButton.text = I18N.get("LOBBY_BUTTON_DEPOSIT")
        // Opens URLs with this view's context; noHeader is passed through unchanged.
        val navigator = object : BalancePopupContract.Navigator {
            override fun openUrlInWebView(url: String, noHeader: Boolean) {
                AndroidUtils.openUrlInWebView(context, url, noHeader)
            }
        }
        val model = BalancePopupModel(middleLayer)
        presenter = BalancePopupPresenter(this, navigator, model, depositClickListener)
        // Runs only after the adapter is attached, because onViewCreated immediately calls
        // showUserBalance and setOnKriseBalanceListener, which both use the adapter.
        presenter.onViewCreated()
        applyStyle()
    }


    override fun showUserBalance(balances: List<Balance>) {
        adapter.setData(balances)
    }

    /**
     * Disposes subscriptions first, so no further updates reach the adapter once the popup is
     * gone. A repeated call finds the disposable already disposed and skips disposing it.
     */
    override fun dismissView() {
        presenter.onViewDestroyed()
        popupWindow.dismiss()
    }

    override fun showKingdomRiseView(balance: Balance) {
        adapter.addKRiseBalance(balance)
    }

    
    fun applyStyle() {
        // The style lookup may return null; that null is passed to the adapter and StyleHelper,
        // and getContentStyle is reached only through a safe call.
        val style = middleLayer.lobbyRepository.styles["popup_balance:balance_popup"]
        adapter.setStyle(style)
        StyleHelper.applyViewStyle(this, style)
        StyleHelper.applyButtonStyle(depositButton, style?.getContentStyle("button:deposit"), true)
    }

    companion object {
        /**
         * Create popup view.
         *
         * @param context context
         * @return popup view inflated from the balance popup layout
         */
        @JvmStatic
        @SuppressLint("InflateParams")
        fun newInstance(context: Context) = View.inflate(context, R.layout.balance_popup, null) as BalancePopupView
    }

}
