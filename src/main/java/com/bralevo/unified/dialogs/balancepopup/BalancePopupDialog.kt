/*
 * Hosts the balance list and deposit button in a dialog fragment that acts as the MVP view. Across
 * the lifecycle, onCreateView sizes and places the window, onActivityCreated fetches the middle
 * layer and builds the presenter, onStart binds the views and applies the style, and onResume and
 * onPause start and stop the presenter. setDepositListener must be called before the fragment
 * reaches onActivityCreated, because that step reads the lateinit listener and would otherwise
 * throw.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.ngm.nativeclient.hotspin88.R
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.utils.StyleHelper

class BalancePopupDialog : DialogFragment(), BalancePopupContract.View {

    private lateinit var middleLayer: IMiddleLayer
    private lateinit var presenter: BalancePopupContract.Presenter
    private lateinit var rootDialogView: LinearLayout
    private lateinit var balanceList: RecyclerView
    private lateinit var adapter: BalancesAdapter
    private lateinit var depositButton: AppCompatButton
    private lateinit var depositClickListener: View.OnClickListener

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The window is adjusted before inflation, and the !! throws if the fragment has no dialog
        // at this point.
        adjustDialog(inflater.context)
        return inflater.inflate(resourceId(), container, false)!!
    }

    override fun onStart() {
        super.onStart()
        // Views are bound and the adapter is rebuilt empty on every start.
        // presenter.onViewCreated runs on each resume. onPause balances it with onViewDestroyed.
        rootDialogView = view!!.findViewById(R.id.root)
        balanceList = view!!.findViewById(com.bralevo.unified.R.id.balances_list)
        balanceList.layoutManager = LinearLayoutManager(
                balanceList.context, LinearLayoutManager.VERTICAL, false)
        adapter = BalancesAdapter(emptyList())
        balanceList.adapter = adapter
        depositButton = view!!.findViewById(com.bralevo.unified.R.id.deposit_btn)
        // presenter is set in onActivityCreated, which runs before onStart, so it exists by the
        // time a click arrives.
        depositButton.setOnClickListener { presenter.onDepositClick(depositButton) }
        depositButton.text = I18N.get("LOBBY_BUTTON_DEPOSIT")
        // Styling needs middleLayer from onActivityCreated and the adapter, root and button bound
        // just above, so this call must stay last.
        applyStyle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the activity is null or its application is not a LobbyApplication.
        middleLayer = (activity?.application as LobbyApplication).middleLayer

        // The navigator opens URLs through AndroidUtils with this fragment's activity.
        presenter = BalancePopupPresenter(this, object : BalancePopupContract.Navigator {
            override fun openUrlInWebView(it: String, noHeader: Boolean) {
                AndroidUtils.openUrlInWebView(activity, it, noHeader)
            }
        }, BalancePopupModel(middleLayer), depositClickListener)
    }

    override fun showKingdomRiseView(balance: Balance) {
        adapter.addKRiseBalance(balance)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewCreated()
    }

    override fun onPause() {
        super.onPause()
        presenter.onViewDestroyed()
    }

    override fun showUserBalance(balances: List<Balance>) {
        adapter.setData(balances)
    }

    override fun setOnKriseBalanceListener(listener: View.OnClickListener) {
        adapter.onKriseListener = listener
    }

    /**
     * The presenter is stopped before closing. dismiss() then removes the fragment, whose onPause
     * reaches onViewDestroyed again.
     */
    override fun dismissView() {
        presenter.onViewDestroyed()
        dismiss()
    }

    fun setDepositListener(depositClickListener: View.OnClickListener) {
        this.depositClickListener = depositClickListener
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    @LayoutRes
    private fun resourceId(): Int = com.bralevo.unified.R.layout.balance_popup

    /**
     * A missing "popup_balance:balance_popup" key yields a null style, and the ?. then passes null
     * for the button's content style as well.
     */
    fun applyStyle() = with(middleLayer.lobbyRepository) {
        val balancePopupStyle: Style? = styles["popup_balance:balance_popup"]
        adapter.setStyle(balancePopupStyle)
        StyleHelper.applyViewStyle(rootDialogView, balancePopupStyle)
        StyleHelper.applyButtonStyle(depositButton, balancePopupStyle?.getContentStyle("button:deposit"), true)
    }

    private fun adjustDialog(context: Context) = dialog!!.window!!.run {
        // Horizontal centering always applies, and vertically a tablet centers the dialog while a
        // phone pins it to the bottom.
        setGravity(Gravity.CENTER_HORIZONTAL or if (AndroidUtils.isTablet(activity))
            Gravity.CENTER_VERTICAL
        else
            Gravity.BOTTOM)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val position = attributes.y
        // Only a phone in landscape gets the narrower dimension. A phone in portrait and any
        // tablet get phone_480dp_h.
        val width = if (!AndroidUtils.isTablet(context) && AndroidUtils.isLandscape(context)) {
            com.bralevo.unified.R.dimen.phone_328dp_w
        } else {
            com.bralevo.unified.R.dimen.phone_480dp_h
        }
        dialog!!.window!!.setLayout(resources.getDimensionPixelSize(width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        const val TAG = "BalancePopupDialog"

        @JvmStatic
        fun newInstance() = BalancePopupDialog()
    }
}
