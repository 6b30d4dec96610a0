/*
 * Holds the broken-game dialog logic that is shared by a native and a support dialog wrapper,
 * through methods named after fragment lifecycle callbacks. show stores a force flag and the
 * deduplicated game ids as arguments, and it shows a dialog only if none with the same tag is
 * found. onViewCreated resolves those ids to games, fills a horizontal list, and applies styles
 * and text. Both buttons dismiss the dialog and report to the listener, and resume also adds the
 * selected game id. From onStart until onStop, the dialog watches the connection and dismisses
 * itself when the connection is lost.
 */
package com.bralevo.unified.dialogs.brokengame

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.bralevo.middle.reconnection.BaseReconnectionManager
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.utils.rx.RxBridge
import com.bralevo.unified.utils.StyleHelper

import rx.Subscription

class BrokenGameDialog(val dialog: BrokenGameDialogAbstract) {

    private val reconnectionManager: BaseReconnectionManager = (dialog.dialogActivity.application as LobbyApplication).middleLayer.reconnectionManager
    /**
     * Assigned in onStart; onStop needs that assignment first, because reading an uninitialized
     * lateinit property throws.
     */
    lateinit var subscription: Subscription
    private lateinit var adapter: BrokenGamesAdapter

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_broken_game, container, false)
    }

    fun onStart() {
        // The observed value is a connection flag, and the dialog closes as soon as it emits
        // false.
        subscription = RxBridge.create(reconnectionManager.observeConnection())
            .subscribe {
                if (!it) dialog.dismissDialog()
            }
    }

    fun onStop() {
        subscription.unsubscribe()
    }

    fun onViewCreated(view: View, savedInstanceState: Bundle?, arguments: Bundle?) {

        val middleLayer = (dialog.dialogActivity.application as LobbyApplication).middleLayer

        val style = middleLayer.lobbyRepository.commonStyles.getConfigStyle("alert:alert_")
        // Missing arguments count as not forced.
        val isForce = arguments?.getBoolean(isForceKey) ?: false

        // The games array is required; the !! throws if the arguments or the key are absent.
        val gamesIds: Array<String> = arguments?.getStringArray(gamesKey)!!
        // Ids that the repository does not know are skipped, so this list can be shorter than
        // gamesIds, and the adapter's selection indexes into this list.
        val games = mutableListOf<LobbyGameInfo>().apply {
            for (id in gamesIds) {
                middleLayer.gamesRepository.getLobbyGame(id)?.let { add(it) }
            }
        }

        val rootLayout = view.findViewById<ViewGroup>(R.id.rootLayout)
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val gamesListView = view.findViewById<RecyclerView>(R.id.gamesListView)
        val negativeButton = view.findViewById<Button>(R.id.negativeButton)
        val positiveButton = view.findViewById<Button>(R.id.positiveButton)

        // Reads a float from the dimen resource and passes it to the title style as a text size
        // multiplier.
        val coefficientValue = TypedValue()
        dialog.dialogActivity.resources.getValue(R.dimen.alert_text_size_coefficient, coefficientValue, true)
        val textSizeCoefficient = coefficientValue.float
        val gameNameStyle = style.getContentStyle("label:alert_message")
        gamesListView.layoutManager = LinearLayoutManager(gamesListView.context, LinearLayoutManager.HORIZONTAL, false)
        gamesListView.adapter = BrokenGamesAdapter(
            gamesListView.context.resources.getDimensionPixelOffset(R.dimen.broken_game_item_size),
            gamesListView.context.resources.getDimensionPixelOffset(R.dimen.broken_game_selected_item_size),
            games,
            middleLayer.repository.userInfo.isLoggedIn,
            gameNameStyle,
            middleLayer.layouts.placeHolderImage(),
            middleLayer.layouts.placeholderBackgroundColor()
        ).also { adapter = it }
        
        // Restores the selection saved by onSaveInstanceState, once the adapter exists.
        savedInstanceState?.let { adapter.onRestoreInstanceState(savedInstanceState) }

        StyleHelper.applyViewStyle(rootLayout, style.getContentStyle("view:alert_content"))
        StyleHelper.applyLabelStyle(titleTextView, style.getContentStyle("label:alert_title"), textSizeCoefficient)
        titleTextView?.text = I18N.get(if (isForce) "LOBBY_BROKEN_GAME_DIALOG_TITLE_FORCE" else "LOBBY_BROKEN_GAME_DIALOG_TITLE")

        // A forced dialog hides "later", so resume is the only choice left.
        negativeButton?.visibility = if (isForce) View.GONE else View.VISIBLE
        positiveButton?.text = I18N.get("LOBBY_BUTTON_RESUME")
        val positiveButtonStyle = style.getContentStyle("button:alert_positive_button")
        // Without a configured style, the button keeps its layout appearance.
        if (positiveButtonStyle != null) {
            StyleHelper.applyButtonStyle(positiveButton, positiveButtonStyle)
            positiveButton?.background = StyleHelper.createButtonBackgroundDrawable(
                    dialog.dialogActivity,
                    positiveButtonStyle,
                    false,
                    false,
                    true,
                    isForce)
        }

        negativeButton?.text = I18N.get("LOBBY_BUTTON_LATER")
        val negativeButtonStyle = style.getContentStyle("button:alert_negative_button")
        if (negativeButtonStyle != null) {
            StyleHelper.applyButtonStyle(negativeButton, negativeButtonStyle)
            negativeButton?.background = StyleHelper.createButtonBackgroundDrawable(
                    dialog.dialogActivity,
                    negativeButtonStyle,
                    false,
                    false,
                    false,
                    true)
        }

        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialog.dismissDialog()
                // Reports the "later" choice with codes 51 and 108 and no data.
                dialog.listener?.onAlertButtonClicked(51, 108, null)
            }
        })

        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialog.dismissDialog()
                // getOrNull leaves the bundle without brokenGameKey when the selection falls
                // outside the games list, for example when that list is empty.
                val bundle = Bundle().apply { games.getOrNull(adapter.selectedItem)?.let { putString("brokenGameKey", it.id) } }
                dialog.listener?.onAlertButtonClicked(51, 107, bundle)
            }
        })
    }

    fun onSaveInstanceState(bundle: Bundle) {
        adapter.onSaveInstanceState(bundle)
    }

    companion object {

        /**
         * The same tag both shows the dialog and finds an existing one.
         */
        private const val brokenGameDialogTag = "wbrokenGameDialogTag"
        private const val isForceKey = "isForceKey"
        private const val gamesKey = "gamesKey"

        fun show(fragmentManager: FragmentManager, games: List<String>, isForce: Boolean) {
            // This check stops a second broken-game dialog from stacking on one that is already
            // shown.
            if (!fragmentManager.isBrokenGameDialogShown()) {
                val bundle = Bundle().apply {
                    putBoolean(isForceKey, isForce)
                    // distinct drops repeated ids, so ["a","b","a"] is stored as ["a","b"].
                    putStringArray(gamesKey, games.distinct().toTypedArray())
                }

                bundle.createDialogSupport().showAllowingStateLoss(fragmentManager, brokenGameDialogTag)
            }
        }

        /**
         * The same flow for the platform FragmentManager, which shows the native dialog variant.
         */
        fun show(fragmentManager: android.app.FragmentManager, games: List<String>, isForce: Boolean) {
            if (!fragmentManager.isBrokenGameDialogShown()) {
                val bundle = Bundle().apply {
                    putBoolean(isForceKey, isForce)
                    putStringArray(gamesKey, games.distinct().toTypedArray())
                }

                bundle.createDialogNative().showAllowingStateLoss(fragmentManager, brokenGameDialogTag)
            }
        }

        private fun Bundle.createDialogNative(): BrokenGameDialogNative = BrokenGameDialogNative().apply { arguments = this@createDialogNative }
        private fun Bundle.createDialogSupport(): BrokenGameDialogSupport = BrokenGameDialogSupport().apply { arguments = this@createDialogSupport }

        /**
         * Overloads for the two manager types; each one reports whether a fragment with the dialog
         * tag is present.
         */
        private fun android.app.FragmentManager.isBrokenGameDialogShown(): Boolean = findFragmentByTag(brokenGameDialogTag) != null
        private fun FragmentManager.isBrokenGameDialogShown(): Boolean = findFragmentByTag(brokenGameDialogTag) != null
    }
}
