/*
 * Holds the Gson-mapped styles for in-game panels, dialogs and the two game menus (real-money and
 * practice), and builds the menu item lists shown to the player from them. getTopMenuItems and
 * getMiddleMenuItems choose the logged-in or logged-out menu and read the ordered items of one
 * named section. They pass those items through getAllMenuItems, which filters them by the
 * GameMenuButtonsConfig flags, relabels the paytable entry and appends custom buttons. getAll
 * flattens the configured styles into one map keyed by their serialized names. Filtering writes
 * names and button texts into the deserialized style objects, so later calls see earlier relabels.
 */
package com.bralevo.middle.model.config

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.GameMenuStyle
import com.bralevo.middle.model.menu.MenuItemStyle
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.menu.GameMenuButtonsConfig
import com.bralevo.unified.commons.menu.GameMenuCustomButton

class GameUiConfig {

    @SerializedName("limitation_panel:gameui_limitation_panel")
    var limitationPanel: Style? = null

    /**
     * Gson fills this field from either the primary key or the alternate key, so both Spanish
     * dialog variants share one style.
     */
    @SerializedName("alert_session_limits:game_limits_dialog", alternate = ["gameui_bring_money_es:game_limitations_es"])
    var spainGameLimitsDialog: Style? = null

    @SerializedName(value = "gameui_bring_money_it:bring_money_it", alternate = ["gameui_bring_money_es:bring_money_es"])
    var bringMoneyDialog: Style? = null

    @SerializedName("gameui_game_mode_selector:spin_type_selector")
    var chooseModeDialog: Style? = null

    @SerializedName("session_panel:gameui_session_panel")
    var sessionPanel: Style? = null

    @SerializedName("gameui_alert_blocked_games:blocked_game_dialog")
    var blockedGameDialogStyle: Style? = null

    @SerializedName("netloss_cooldown_panel:gameui_netloss_cooldown_panel")
    var netLossCoolDownPanel: Style? = null

    @SerializedName("login_timer_panel:gameui_login_timer_panel")
    var loginTimerPanel: Style? = null

    @SerializedName("footer:game_menu_footer")
    var gameMenuFooter: Style? = null

    @SerializedName("gamui_menu:game_menu_logged_in")
    var menuLoggedIn: GameMenuStyle? = null

    @SerializedName("gamui_menu:game_menu_logged_out")
    var menuLoggedOut: GameMenuStyle? = null

    @SerializedName("gameui_common:game_menu_common")
    var gameMenuCommon: Style? = null

    @SerializedName("gameui_notification_free_spins:game_quick_menu_free_spin_bonus_notification_view")
    var freeSpinsNotification: Style? = null

    @SerializedName(value = "gameui_notification_golden_chips:game_quick_menu_golden_chips_notification_view")
    var goldenChipsNotification: Style? = null

    /**
     * Filters the section items in their original order, keeping an item only if its action's
     * visibility flag allows it. When allowCustomButtons is true, it then appends one item per
     * custom button. The returned list is new, but the items in it are the same objects as in the
     * input.
     */
    private fun getAllMenuItems(
            menuItems: List<MenuItemWrapperStyle>,
            gameMenuButtonsConfig: GameMenuButtonsConfig?,
            allowCustomButtons: Boolean = true,
            allowServerTime: Boolean = false
    ): List<MenuItemWrapperStyle> {
        // Without a button config nothing is filtered and no custom buttons are added. The
        // caller's list comes back unchanged.
        if (gameMenuButtonsConfig == null) {
            return menuItems
        }

        val allMenuItems = ArrayList<MenuItemWrapperStyle>()

        for (menuItemOriginal in menuItems) {
            var menuItem = menuItemOriginal
            // Items with no action, such as headers or separators, are always kept and skip the
            // forbidden-id check.
            if (menuItem.action == null) {
                allMenuItems.add(menuItem)
                continue
            }

            // The forbidden check runs before the action switch, so a forbidden item is dropped
            // even when its show flag is true.
            val forbiddenId: String? = menuItem.forbiddenId
            if (forbiddenId != null) {
                val forbiddenButtons = gameMenuButtonsConfig.forbiddenButtons
                if (forbiddenButtons.contains(forbiddenId)) {
                    continue
                }
            }

            when (menuItem.action) {
                Action.BonusMoney ->
                    if (gameMenuButtonsConfig.isShowBonusMoney) {
                        allMenuItems.add(menuItem)
                    }

                Action.RealMoney ->
                    if (gameMenuButtonsConfig.isShowRealMoney) {
                        allMenuItems.add(menuItem)
                    }

                Action.Help ->
                    if (gameMenuButtonsConfig.isShowHelp) {
                        allMenuItems.add(menuItem)
                    }

                Action.GameAdviser ->
                    if (gameMenuButtonsConfig.isShowGameAdvisor) {
                        allMenuItems.add(menuItem)
                    }

                // Server time is governed by the caller's argument rather than the config. The top
                // section passes the default false, so a ServerTime item never appears there.
                Action.ServerTime ->
                    if (allowServerTime) {
                        allMenuItems.add(menuItem)
                    }

                Action.LeftRightHand ->
                    if (gameMenuButtonsConfig.isLeftRightHandSupported) {
                        allMenuItems.add(menuItem)
                    }

                Action.FreeSpinBonus ->
                    if (gameMenuButtonsConfig.isShowFreeSpins) {
                        allMenuItems.add(menuItem)
                    }

                Action.GoldenChip ->
                    if (gameMenuButtonsConfig.isShowGoldenChips) {
                        allMenuItems.add(menuItem)
                    }

                Action.GameTourNextGame ->
                    if (gameMenuButtonsConfig.isShowGameTour) {
                        allMenuItems.add(menuItem)
                    }

                Action.OpenGameTutorial ->
                    if (gameMenuButtonsConfig.isShowTutorial) {
                        allMenuItems.add(menuItem)
                    }

                Action.OpenGameStatistic ->
                    if (gameMenuButtonsConfig.isShowStatistics) {
                        allMenuItems.add(menuItem)
                    }

                Action.OpenGameSettings ->
                    if (gameMenuButtonsConfig.isShowSettings) {
                        allMenuItems.add(menuItem)
                    }

                // The paytable item is always kept. A non-empty caption key is localized through
                // I18N and written into the item's name, which permanently renames the shared
                // style object.
                Action.Paytable -> {
                    if (TextUtils.isEmpty(gameMenuButtonsConfig.paytableCaption).not()) {
                        val s = I18N.get(gameMenuButtonsConfig.paytableCaption)
                        menuItem = menuItemWithNewName(menuItem, s)
                    }
                    allMenuItems.add(menuItem)
                }

                else -> allMenuItems.add(menuItem)
            }
        }

        // Only the middle section reaches this block, because getTopMenuItems passes false.
        if (allowCustomButtons) {
            for (customButton in gameMenuButtonsConfig.customButtons) {
                val itemStyle: MenuItemWrapperStyle = customGameButtonToMenuItemStyle(customButton)

                // For these three ids the custom button is added only when the unfiltered section
                // has no item with the matching action. For example, a section that holds an
                // OpenGameStatistic item hidden by isShowStatistics=false still suppresses the
                // custom statistic button.
                when (customButton.idForMessengerAction) {
                    "user_button_settings" -> {
                        // The settings case adds or skips the button but, unlike the other two
                        // cases, does not copy its caption onto existing items.
                        if (!hasStyle(Action.OpenGameSettings, menuItems)) {
                            allMenuItems.add(itemStyle)
                        }
                        continue
                    }
                    "user_button_statistic" -> {
                        if (!hasStyle(Action.OpenGameStatistic, menuItems)) {
                            allMenuItems.add(itemStyle)
                        }
                        // Copies the custom caption onto any kept OpenGameStatistic item. The
                        // custom item itself carries Action.GameAction, so it is never matched
                        // here.
                        updateName(Action.OpenGameStatistic, itemStyle, allMenuItems)
                        continue
                    }

                    "user_button_tutorial" -> {
                        if (!hasStyle(Action.OpenGameTutorial, menuItems)) {
                            allMenuItems.add(itemStyle)
                        }
                        updateName(Action.OpenGameTutorial, itemStyle, allMenuItems)
                        continue
                    }
                }

                // Any other custom id is appended after all section items, in the config's order.
                allMenuItems.add(itemStyle)
            }
        }
        return allMenuItems
    }

    /**
     * Sets the button text of every item with the given action to the custom item's name. Items
     * with no button are left alone. This mutates items that belong to the menu style.
     */
    private fun updateName(action: Action, itemStyle: MenuItemWrapperStyle, allMenuItems: ArrayList<MenuItemWrapperStyle>) {
        for (itemContainer in allMenuItems) {
            if (itemContainer.action == action) {
                itemContainer.button?.let { it.text = itemStyle.name }
            }
        }
    }

    fun getTopMenuItems(
            gameMenuButtonsConfig: GameMenuButtonsConfig?,
            isPlayForReal: Boolean
    ): List<MenuItemWrapperStyle> {
        // Real-money play uses the logged-in menu; otherwise the logged-out menu is used.
        val menu: GameMenuStyle? = if (isPlayForReal) menuLoggedIn else menuLoggedOut
        val values = menu
                ?.contentList
                ?.get("gameui_menu_side:game_menu_top_section")
                ?.content
                ?.orderedContent
        // A missing menu, section or content yields an empty list. Custom buttons are disabled for
        // the top section.
        return getAllMenuItems(ArrayList(values ?: listOf<MenuItemWrapperStyle>()), gameMenuButtonsConfig, false)
    }

    fun getMiddleMenuItems(
            gameMenuButtonsConfig: GameMenuButtonsConfig?,
            isPlayForReal: Boolean,
            isServerTimeEnabled: Boolean
    ): List<MenuItemWrapperStyle> {
        val gameMenuStyle: GameMenuStyle? = if (isPlayForReal) menuLoggedIn else menuLoggedOut
        val values = gameMenuStyle
                ?.contentList
                ?.get("gameui_menu_side:game_menu_bottom_section")
                ?.content
                ?.orderedContent
        // The named argument leaves allowCustomButtons at its default of true, so custom buttons
        // appear only in this bottom section.
        return getAllMenuItems(ArrayList(values
                ?: listOf<MenuItemWrapperStyle>()), gameMenuButtonsConfig, allowServerTime = isServerTimeEnabled)
    }

    /**
     * Linear scan of the given list by action. Callers pass the unfiltered section items, not the
     * result list.
     */
    private fun hasStyle(action: Action, menuItems: List<MenuItemWrapperStyle>): Boolean {
        for (itemContainer in menuItems) {
            if (itemContainer.action == action) {
                return true
            }
        }
        return false
    }

    /**
     * Mutates and returns the same instance, so the name change also persists in the menu style it
     * came from.
     */
    private fun menuItemWithNewName(menuItem: MenuItemWrapperStyle, name: String): MenuItemWrapperStyle {
        menuItem.name = name
        return menuItem
    }

    /**
     * Returns the whole top-section style, including its container style, rather than a filtered
     * item list.
     */
    fun getTopGameMenuStyle(isPlayForReal: Boolean): MenuStyle? {
        val menu: GameMenuStyle? = if (isPlayForReal) menuLoggedIn else menuLoggedOut
        return menu?.contentList?.get("gameui_menu_side:game_menu_top_section")
    }

    /**
     * Same menu choice as getTopGameMenuStyle, here for the bottom section.
     */
    fun getMiddleGameMenuStyle(isPlayForReal: Boolean): MenuStyle? {
        var menu: GameMenuStyle? = null
        if (isPlayForReal) {
            menu = menuLoggedIn
        } else {
            menu = menuLoggedOut
        }

        return menu?.contentList?.get("gameui_menu_side:game_menu_bottom_section")
    }

    /**
     * Builds a plain button item for a custom button. The caption serves as both button text and
     * name, and idForMessengerAction becomes the id. Setting Action.GameAction keeps these items
     * out of updateName's matches.
     */
    private fun customGameButtonToMenuItemStyle(customButton: GameMenuCustomButton): MenuItemWrapperStyle {
        val menuItemStyle = MenuItemWrapperStyle()
        menuItemStyle.button = MenuItemStyle()
        // The button was assigned on the previous line, so the non-null assertion always holds.
        menuItemStyle.button!!.text = customButton.caption
        menuItemStyle.name = customButton.caption
        menuItemStyle.action = Action.GameAction
        menuItemStyle.id = customButton.idForMessengerAction
        menuItemStyle.type = "button"

        // Each state image is fetched separately; buttonImageDefault comes from defaultImage
        // rather than a state lookup.
        menuItemStyle.buttonImage = customButton.getImageForState(GameMenuCustomButton.ButtonState.ENABLED)
        menuItemStyle.buttonImagePressed = customButton.getImageForState(GameMenuCustomButton.ButtonState.PRESSED)
        menuItemStyle.buttonImageDisabled = customButton.getImageForState(GameMenuCustomButton.ButtonState.DISABLED)
        menuItemStyle.buttonImageDefault = customButton.defaultImage

        return menuItemStyle
    }

    /**
     * Looks up a child style by its serialized key in the common game-menu style; this returns
     * null if the common style or the key is absent.
     */
    fun getMenuNoticeLabelStyle(): Style? {
        return gameMenuCommon?.content?.get("label:quick_menu_notice_label")
    }

    fun getMenuNoticeBackground(): Style? {
        return gameMenuCommon?.content?.get("imageview:quick_menu_notice_background")
    }

    /**
     * Collects only the styles listed below, keyed by serialized name. Later writes overwrite
     * earlier ones. Menu buttons are keyed by their item key within their section, so a key shared
     * between the logged-out and logged-in menus ends with the logged-in button.
     */
    fun getAll(): Map<String, Style> {
        val styles = HashMap<String, Style>()

        gameMenuFooter?.let {
            styles["footer:game_menu_footer"] = it
        }

        blockedGameDialogStyle?.let {
            styles["gameui_alert_blocked_games:blocked_game_dialog"] = it
        }

        // Only each item's button style is exported; items whose button is null contribute
        // nothing.
        menuLoggedOut?.contentList?.forEach { (_: String, gameMenuSection: MenuStyle) ->
            gameMenuSection.content?.toList()?.forEach { (name: String, menuItemWrapperStyle: MenuItemWrapperStyle) ->
                menuItemWrapperStyle.button?.let { styles[name] = it }
            }
        }

        menuLoggedIn?.contentList?.forEach { (_: String, gameMenuSection: MenuStyle) ->
            gameMenuSection.content?.toList()?.forEach { (name: String, menuItemWrapperStyle: MenuItemWrapperStyle) ->
                menuItemWrapperStyle.button?.let { styles[name] = it }
            }
        }

        gameMenuCommon?.let { styles["gameui_common:game_menu_common"] = it }

        goldenChipsNotification?.let {
            styles["gameui_notification_golden_chips:game_quick_menu_golden_chips_notification_view"] = it
        }

        // The one style is stored under both alternate serialized keys, so a lookup by either name
        // finds it.
        bringMoneyDialog?.let {
            styles["gameui_bring_money_it:bring_money_it"] = it
            styles["gameui_bring_money_es:bring_money_es"] = it
        }

        chooseModeDialog?.let { styles["gameui_game_mode_selector:spin_type_selector"] = it }

        // Same pattern as the bring-money dialog: both serialized keys point to this single style.
        spainGameLimitsDialog?.let {
            styles["alert_session_limits:game_limits_dialog"] = it
            styles["gameui_bring_money_es:game_limitations_es"] = it
        }

        return styles
    }
}
