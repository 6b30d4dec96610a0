/*
 * A RecyclerView adapter for a popup list of balances, where each row shows a localized name, a
 * formatted value, an optional "more" image and a separator that is hidden on the last row. The
 * krise balance is kept at the end of the list: addKRiseBalance replaces it, and setData appends
 * it again to each new list. Style is read only at bind time, so setStyle affects only rows bound
 * after it is called. Rows whose balanceType equals KRiseHelper.kriseType get onKriseListener as
 * their click handler.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralevo.middle.features.krise.KRiseHelper
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.utils.StyleHelper

class BalancesAdapter(private var data: List<Balance>) : RecyclerView.Adapter<BalancesAdapter.ViewHolder>() {

    private var style: Style? = null
    /**
     * The last balance passed to addKRiseBalance, kept so that setData can append it again after
     * replacing the list.
     */
    private var kriseBalance: Balance? = null
    var onKriseListener: View.OnClickListener? = null

    fun setData(data: List<Balance>) {
        // Copies the incoming list and appends the stored krise balance, so 3 balances plus a
        // stored one give 4 rows, with the krise row last.
        this.data = data.toMutableList().apply { kriseBalance?.let { this.add(it) }
        }
        notifyDataSetChanged()
    }

    fun addKRiseBalance(balance: Balance) {
        // Removing the previous krise balance first means that repeated calls replace it, so two
        // calls still leave a single krise row at the end.
        if(data.contains(kriseBalance))
            kriseBalance?.let { (data as MutableList).remove(it) }

        kriseBalance = balance
        (data as MutableList).add(kriseBalance!!)
        notifyDataSetChanged()
    }

    fun setStyle(style: Style?) {
        // Nothing is notified here, so rows that are already bound keep their old style until they
        // are bound again.
        this.style = style
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalancesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_balance_popup_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: BalancesAdapter.ViewHolder, position: Int) {
        val balance = data[position]
        holder.balanceName.text = I18N.get(balance.name)
        holder.balanceValue.text = balance.formattedValue
        holder.moreImage.visibility = if (balance.showMore) View.VISIBLE else View.GONE

        style?.apply {
            StyleHelper.applyViewStyle(holder.separator, getContentStyle("separator:separator_"))
            StyleHelper.applyLabelStyle(holder.balanceName, getContentStyle(LABEL_KEY_STYLE))
            StyleHelper.applyLabelStyle(holder.balanceValue, getContentStyle(LABEL_VALUE_STYLE))
            StyleHelper.applyImageStyle(holder.moreImage, getContentStyle(IMAGE_MORE_STYLE))
        }

        // With 3 rows, positions 0 and 1 show the separator and position 2 hides it.
        holder.separator.visibility = if (position != data.size - 1) View.VISIBLE else View.GONE

        // Views are recycled, so the listener is cleared on rows that are not krise rows;
        // otherwise a reused view would keep the click handler from an earlier krise row.
        if(onKriseListener != null && KRiseHelper.kriseType == balance.balanceType)
            holder.itemView.setOnClickListener(onKriseListener)
        else {
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }
    }

    override fun getItemCount() = data.size

    /**
     * Looks up the child views once for each inflated row, so binding does not search the view
     * tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val separator: View = itemView.findViewById(R.id.separator)
        internal val balanceName: TextView = itemView.findViewById(R.id.balance_name)
        internal val balanceValue: TextView = itemView.findViewById(R.id.balance_value)
        internal val moreImage: ImageView = itemView.findViewById(R.id.more)
    }

    companion object {
        private const val LABEL_KEY_STYLE = "label:key"
        private const val LABEL_VALUE_STYLE = "label:value"
        private const val IMAGE_MORE_STYLE = "imageview:more"
    }

}
