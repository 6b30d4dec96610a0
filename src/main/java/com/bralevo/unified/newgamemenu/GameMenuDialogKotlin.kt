/*
 * Shows a game menu dialog pinned to the left or right edge of the screen, built from the lobby's
 * game UI config. The target fragment, reached through communicator, supplies the button config,
 * the real mode flag, item values and counts, and it receives every click or switch. Items are
 * built in onViewCreated and rebuilt whenever the game signals a visibility change between onStart
 * and onStop. In the companion object, show does nothing while a fragment with TAG is present, and
 * hide dismisses it.
 */
package com.bralevo.unified.newgamemenu

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuProperties
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.menu.MenuItemListener
import com.bralevo.unified.menu.defaultmenu.DefaultItemBuilder
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.StyleHelper
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The game's side menu, shown over the running game. Its target fragment is the game's
 * GameMenuCommunicator: the items come from the game UI config filtered by the game's button
 * config, show the game's values, and every tap or switch goes back to the game's listener.
 */
class GameMenuDialogKotlin : DialogFragment() {

    companion object {
        const val TAG = "GameMenuDialog"
        private const val LOG_TAG = "GameMenuDialogKotlin"

        /**
         * The target fragment must implement GameMenuCommunicator.
         */
        fun show(target: Fragment) {
            // A target that is not attached has no fragment manager, so nothing is shown.
            val fragmentManager = target.fragmentManager ?: return
            // Returns when the menu is already present, so repeated calls do not stack dialogs.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            val dialog = GameMenuDialogKotlin()
            // The game is kept as the dialog's target fragment and read back through communicator;
            // the request code is not used here.
            dialog.setTargetFragment(target, 0)
            dialog.show(fragmentManager, TAG)
        }

        /**
         * Does nothing when no fragment has TAG or it is of another class;
         * dismissAllowingStateLoss lets this run even after the host's state was saved.
         */
        fun hide(fragmentManager: FragmentManager) {
            (fragmentManager.findFragmentByTag(TAG) as? GameMenuDialogKotlin)?.dismissAllowingStateLoss()
        }
    }

    /**
     * Set in onStart and cleared in onStop, so there is one live subscription per started period.
     */
    private var buttonsSubscription: Subscription? = null

    /**
     * Read on each access, so it is null whenever there is no target or the target does not
     * implement GameMenuCommunicator.
     */
    private val communicator: GameMenuCommunicator?
        get() = targetFragment as? GameMenuCommunicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_game_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (communicator == null) {
            // Restored without its game (the target is gone): nothing to show.
            dismissAllowingStateLoss()
            return
        }
        buildItems(view)
    }

    override fun onStart() {
        super.onStart()
        val gameCommunicator = communicator ?: return
        dialog?.window?.apply {
            // The window gets a fixed width from resources and the full height.
            setLayout(resources.getDimensionPixelSize(R.dimen.phone_328dp_w), WindowManager.LayoutParams.MATCH_PARENT)
            // Left-hand mode pins it to the start edge and otherwise to the end edge, at the top
            // in both cases.
            setGravity((if (gameCommunicator.isLeftHandMode()) Gravity.START else Gravity.END) or Gravity.TOP)
        }
        // Each emission rebuilds all items on the main thread from the current config. Emissions
        // that arrive after the view is gone are skipped, and an error is logged and ends the
        // subscription.
        buttonsSubscription = gameCommunicator.updateMenuButtonsVisibilitySubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.let { buildItems(it) } }, { Logger.e(LOG_TAG, "Menu update failed: " + it.message) })
    }

    override fun onStop() {
        super.onStop()
        buttonsSubscription?.unsubscribe()
        buttonsSubscription = null
    }

    private fun buildItems(root: View) {
        val gameCommunicator = communicator ?: return
        // The cast assumes the application is a LobbyApplication; any other class makes it throw.
        val middleLayer: MiddleLayer = (activity?.application as LobbyApplication).middleLayer
        val gameUiConfig = middleLayer.lobbyRepository.gameUiConfig
        val buttonsConfig = gameCommunicator.getGameMenuButtonsConfig()
        val realMode = gameCommunicator.isRealMode()
        val builder = DefaultItemBuilder(middleLayer, gameCommunicator.menuItemValueProvider)

        val topContainer = root.findViewById<LinearLayout>(R.id.game_menu_top_items)
        val topStyle = gameUiConfig.getTopGameMenuStyle(realMode)
        // The top items are the config's top items filtered by the game's button config and mode,
        // styled with the top style's properties when there is a top style.
        fill(topContainer, builder, gameUiConfig.getTopMenuItems(buttonsConfig, realMode), topStyle?.menuProperties)

        val middleContainer = root.findViewById<LinearLayout>(R.id.game_menu_middle_items)
        val middleStyle = gameUiConfig.getMiddleGameMenuStyle(realMode)
        // The middle items also depend on whether the game has server time enabled.
        fill(middleContainer, builder,
                gameUiConfig.getMiddleMenuItems(buttonsConfig, realMode, gameCommunicator.isServerTimeEnabled),
                middleStyle?.menuProperties)

        // The background comes from the top style and falls back to the middle style; with neither
        // style, the root keeps its layout background.
        val menuProperties = topStyle?.menuProperties ?: middleStyle?.menuProperties
        if (menuProperties != null) {
            StyleHelper.applyBackground(root.findViewById(R.id.game_menu_root), menuProperties)
        }
    }

    private fun fill(container: LinearLayout, builder: DefaultItemBuilder, items: List<MenuItemWrapperStyle>,
                     properties: MenuProperties?) {
        // Clearing first lets buildItems run again on each update without duplicating items. It
        // happens before the communicator check, so without a game the container stays empty.
        container.removeAllViews()
        val gameCommunicator = communicator ?: return
        for (item in items) {
            // An item whose view fails to build is skipped: an exception is logged, a null result
            // is dropped silently, and the remaining items still appear.
            val itemView = try {
                builder.buildItemView(container.context, container, item, properties)
            } catch (e: Exception) {
                Logger.e(e)
                null
            } ?: continue
            container.addView(itemView.itemView)
            showCount(itemView.itemView, item.action, gameCommunicator)
            itemView.setMenuItemListener(object : MenuItemListener {
                override fun onClick(menuItemStyle: MenuItemWrapperStyle) {
                    val action = menuItemStyle.action ?: return
                    // A click closes the menu before the game handles the action; an item without
                    // an action does nothing and the menu stays open.
                    dismissAllowingStateLoss()
                    gameCommunicator.menuItemActionListener.onItemClick(action, menuItemStyle.id,
                            I18N.get(menuItemStyle.name), menuItemStyle.menuItemWrapperActionData)
                }

                // A switch leaves the menu open, so several toggles can be made in a row.
                override fun onSwitch(menuItemStyle: MenuItemWrapperStyle, isOn: Boolean) {
                    val action = menuItemStyle.action ?: return
                    gameCommunicator.menuItemActionListener.onItemSwitch(action, menuItemStyle.id,
                            I18N.get(menuItemStyle.name), menuItemStyle.menuItemWrapperActionData, isOn)
                }
            })
        }
    }

    /**
     * Golden chips and free spins items show how many the player has.
     */
    private fun showCount(itemView: View, action: Action?, gameCommunicator: GameMenuCommunicator) {
        // Only GoldenChip and FreeSpinBonus have counts; any other action, or null, returns
        // without touching the view.
        val count = when (action) {
            Action.GoldenChip -> gameCommunicator.goldenChipsCount
            Action.FreeSpinBonus -> gameCommunicator.freeSpinsCount
            else -> return
        }
        // An item layout without a menu_item_value view shows no count.
        itemView.findViewById<TextView>(R.id.menu_item_value)?.apply {
            text = count.toString()
            visibility = View.VISIBLE
        }
    }
}
