/*
 * Shows incoming messages as a stacked list of at most three toasters, each parsed from a JSON
 * string into a DialogInfo. addToaster appends messages, onBindViewHolder draws them and starts
 * their countdown, and updateTimeToDisplay ticks the countdowns down and removes the ones that run
 * out. Closing, clicking or deleting a toaster reports back through ToasterDelegate.accept or
 * doAction. Whenever a removal empties the list, the delegate is dismissed. Every interaction
 * first checks isToasterEnable, so while the game is busy only messages marked showImmediately
 * react, count down or can be closed.
 */
package com.bralevo.unified.dialogs.toaster

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.features.toastermessage.json.TimeToDisplay
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.dialogs.CustomMovementMethod
import com.bralevo.unified.dialogs.UrlClickListener
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.StyleHelper

import java.util.concurrent.TimeUnit

class ToasterAdapter(private val style: Style, private val toasterDelegate: ToasterDelegate) : RecyclerView.Adapter<ToasterAdapter.ViewHolder>() {
    /**
     * Display order of the messages. Index 0 is the oldest and is the first to be dropped when the
     * cap is reached.
     */
    private val dialogInfoList: MutableList<DialogInfo> = ArrayList()
    /**
     * Seconds left for each message that has been bound and has a timeToDisplay. Messages that
     * were never bound have no entry and so never expire.
     */
    private val timeLeftMap = LinkedHashMap<DialogInfo, Long>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(toasterDelegate.activity).inflate(R.layout.toaster_message, parent, false) as View
        return ViewHolder(rootView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dialogInfoList[position]
        // Assumes every parsed message carries dialogData; a message without it throws here.
        val itemData = item.dialogData!!
        val tvText: TextView = holder.itemView.findViewById(R.id.toaster_text)
        val rlContent: RelativeLayout = holder.itemView.findViewById(R.id.toaster_holder)
        if (!TextUtils.isEmpty(itemData.closeButtonInput)) {
            val btnClose = holder.itemView.findViewById<Button>(R.id.close_button)
            btnClose.visibility = View.VISIBLE
            btnClose.setOnClickListener(OnCloseListener(item))
            StyleHelper.applyButtonStyle(btnClose, style.getContentStyle(CLOSE_BUTTON))
        } else {
            // A recycled view may still show the close button of the message it held before.
            holder.itemView.findViewById<Button>(R.id.close_button).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(itemData.imageUrl)) {
            val ivImage = holder.itemView.findViewById<ImageView>(R.id.toaster_image)
            ivImage.visibility = View.VISIBLE
            // Only the bottom-left corner of the image can be rounded, and only when the style has
            // properties; isRoundLeftBottom and cornerRadius must then be non-null.
            style.properties?.apply {
                val isRoundLeftBottom = isRoundLeftBottom!!
                val context = ivImage.context
                StyleHelper.setCorners(ivImage,
                        false,
                        false,
                        false,
                        isRoundLeftBottom,
                        AndroidUtils.dpToPixels(context, cornerRadius!!).toFloat())
            }
            GlideImageProvider().setImageURI(ivImage, Uri.parse(itemData.imageUrl))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.toaster_image).visibility = View.GONE
        }

        tvText.text = Html.fromHtml(item.message)
        // Links in the message react to clicks only when the delegate supplies command parameters.
        // A disabled toaster ignores link clicks.
        val paramsData = toasterDelegate.htcmdCommandParamsData
        if (paramsData != null) {
            tvText.movementMethod =
                    CustomMovementMethod.Builder()
                            .withUrlClickListener(object : UrlClickListener {
                                override fun onUrlClicked(url: String) {
                                    if (isToasterEnable(item)) {
                                        toasterDelegate.doAction(OpenUrl(url))
                                    }
                                }
                            })
                            .withHtcmdCommandParamsData(paramsData)
                            .build()
        }

        // Disabled toasters are drawn at half opacity but stay in the list.
        rlContent.alpha = if (isToasterEnable(item)) 1f else 0.5f
        rlContent.setOnClickListener(OnDialogClickListener(item))
        StyleHelper.applyViewStyle(rlContent, style)
        StyleHelper.applyLabelStyle(tvText, style.getContentStyle(STYLE_TOASTER_LABEL))

        // Each bind stores the full duration again, so a message that is rebound starts its
        // countdown over.
        item.dialogData!!.timeToDisplay?.let {
            timeLeftMap[item] = convertToSeconds(it)
        }
    }

    /**
     * The unit string must be a TimeUnit enum name, otherwise valueOf throws. For example, value 2
     * with "MINUTES" gives 120, and value 5 with "SECONDS" gives 5.
     */
    private fun convertToSeconds(timeToDisplay: TimeToDisplay): Long {
        return TimeUnit.SECONDS.convert(timeToDisplay.value!!.toLong(), TimeUnit.valueOf(timeToDisplay.timeUnit!!))
    }

    /**
     * Subtracts one from every enabled message per call, so one call equals one second of display
     * time. Disabled messages keep their count while paused. With 1 left, the next call reaches 0
     * and the message is removed. Expired keys are collected first and removed after the loop, so
     * the map is not changed structurally while it is being iterated.
     */
    fun updateTimeToDisplay() {
        if (timeLeftMap.isNotEmpty()) {
            val removedItems: MutableList<DialogInfo> = ArrayList()
            for ((key, value) in timeLeftMap) {
                if (isToasterEnable(key)) {
                    val timeToDisplay = value - 1L
                    if (timeToDisplay <= 0) {
                        removedItems.add(key)
                        continue
                    }
                    timeLeftMap[key] = timeToDisplay
                }
            }
            removeExpiredMessages(removedItems)
        }

    }

    /**
     * Looks up each message's index again before removing it, so the indices reported to the
     * RecyclerView stay correct as the list shrinks. This runs the dismiss check even when nothing
     * expired.
     */
    private fun removeExpiredMessages(removedItems: MutableList<DialogInfo>) {
        if (removedItems.isNotEmpty()) {
            removedItems.forEach {
                timeLeftMap.remove(it)
                val index = dialogInfoList.indexOf(it)
                if (index >= 0) {
                    dialogInfoList.removeAt(index)
                    notifyItemRemoved(index)
                }
            }
        }
        dismissDialogIfEmpty()
    }

    override fun getItemCount(): Int {
        return dialogInfoList.size
    }

    /**
     * When three messages are already shown, the oldest is dropped before the new one is parsed.
     * Its countdown goes with it, and no accept is sent for it.
     */
    fun addToaster(message: String) {
        if (dialogInfoList.size == MAX_NUMBER_OF_TOASTER) {
            val removedDialogInfo = dialogInfoList[0]
            timeLeftMap.remove(removedDialogInfo)
            dialogInfoList.removeAt(0)
            notifyItemRemoved(0)
            Logger.d("TOASTER_DELEGATE", "remove :" + removedDialogInfo.messageId)
        }
        val dialogInfo = Gson().fromJson(message, DialogInfo::class.java)
        // A value of 0 means the message never expires. It is replaced by Int.MAX_VALUE seconds
        // (about 68 years), so updateTimeToDisplay never reaches zero for it.
        if (dialogInfo?.dialogData?.timeToDisplay?.value == 0) {
            dialogInfo?.dialogData?.timeToDisplay!!.value = Int.MAX_VALUE
        }
        dialogInfoList.add(dialogInfo)
        notifyItemInserted(dialogInfoList.size - 1)
        Logger.d("TOASTER_DELEGATE", "add :" + dialogInfoList[dialogInfoList.size - 1])
    }

    /**
     * Clears both collections without notifying the RecyclerView.
     */
    fun destroy() {
        dialogInfoList.clear()
        timeLeftMap.clear()
    }


    /**
     * Uses the non-short-circuit or on two booleans. The result is true when the game is not busy
     * or the message has showImmediately set.
     */
    private fun isToasterEnable(dialogInfo: DialogInfo) = toasterDelegate.isGameNotBusy or dialogInfo.dialogData!!.showImmediately

    private fun dismissDialogIfEmpty() {
        if (dialogInfoList.size == 0) {
            toasterDelegate.dismiss()
        }
    }

    /**
     * Close-button path. A disabled message is left untouched. After removal, the delegate may be
     * dismissed before accept reports the message's closeButtonInput.
     */
    fun removeItem(dialogInfo: DialogInfo) {
        if (isToasterEnable(dialogInfo)) {
            // The item may already be gone, removed by expiry or an earlier close, so index can be
            // -1; then nothing is removed or reported.
            val index = dialogInfoList.indexOf(dialogInfo)
            if (index < 0) {
                return
            }
            notifyItemRemoved(index)
            timeLeftMap.remove(dialogInfo)
            dialogInfoList.removeAt(index)
            dismissDialogIfEmpty()
            toasterDelegate.accept(dialogInfo.dialogId, dialogInfo.dialogData!!.closeButtonInput)
        }
    }

    /**
     * Removes by adapter position rather than by DialogInfo, so the position must still be valid.
     * The same enable check, dismissal and accept call as removeItem follow.
     */
    fun deleteItem(adapterPosition: Int) {
        val dialogInfo = dialogInfoList[adapterPosition]
        if (isToasterEnable(dialogInfo)) {
            val index = dialogInfoList.indexOf(dialogInfo)
            notifyItemRemoved(index)
            timeLeftMap.remove(dialogInfo)
            dialogInfoList.removeAt(index)
            dismissDialogIfEmpty()
            toasterDelegate.accept(dialogInfo.dialogId, dialogInfo.dialogData!!.closeButtonInput)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class OnDialogClickListener(private val dialogInfo: DialogInfo) : View.OnClickListener {
        override fun onClick(v: View) {
            if (isToasterEnable(dialogInfo)) {
                // Nothing happens without a dialogAsButtonAction. With an empty type, no action is
                // sent but the message is still accepted. The message stays in the list afterward.
                dialogInfo.dialogData?.dialogAsButtonAction?.let {
                    if (it.type!!.isNotEmpty()) {
                        when (dialogInfo.dialogData!!.dialogAsButtonAction!!.type) {
                            "com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier" -> toasterDelegate.doAction(OpenDeposit())
                            "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame" -> toasterDelegate.doAction(OpenGame(dialogInfo.dialogData!!.dialogAsButtonAction!!.gameCode!!))
                            "com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl" -> toasterDelegate.doAction(OpenUrl(dialogInfo.dialogData!!.dialogAsButtonInput!!))
                            else -> toasterDelegate.doAction(EmptyAction())
                        }
                    }
                    toasterDelegate.accept(dialogInfo.dialogId, dialogInfo.dialogData?.closeButtonInput)
                }
            }
        }
    }

    private inner class OnCloseListener(private val dialogInfo: DialogInfo) : View.OnClickListener {
        override fun onClick(v: View) {
            removeItem(dialogInfo)
        }
    }

    companion object {
        /**
         * Cap used by addToaster. The two style keys select content styles for the label and the
         * close button.
         */
        private const val MAX_NUMBER_OF_TOASTER = 3
        private const val STYLE_TOASTER_LABEL = "label:toaster_message"
        private const val CLOSE_BUTTON = "button:close_button"
    }
}
