/*
 * Holds which buttons a game menu shows: constructor flags, mutable switches, and custom and
 * forbidden button collections. Settings, statistics and tutorial visibility are worked out on
 * each read by searching the custom buttons for the companion's reserved ids.
 */
package com.bralevo.unified.commons.menu

class GameMenuButtonsConfig(
    private val showSettings: Boolean,
    val isShowHelp: Boolean,
    val paytableCaption: String,
) {
    @set:JvmName("setShowBonusMoney")var isShowBonusMoney = false
    @set:JvmName("setShowRealMoney")var isShowRealMoney = false
    @set:JvmName("setShowGoldenChips")var isShowGoldenChips = false
    @set:JvmName("setShowFreeSpins")var isShowFreeSpins = false
    @set:JvmName("setLeftRightHandSupported")var isLeftRightHandSupported = false
    @set:JvmName("setShowGameAdvisor")var isShowGameAdvisor = false
    @set:JvmName("setShowGameTour")var isShowGameTour = false
    @set:JvmName("setServerTimeEnabled")var isServerTimeEnabled = false
    val customButtons: ArrayList<GameMenuCustomButton> = ArrayList()
    val forbiddenButtons: HashSet<String> = HashSet()

    /**
     * True when the constructor flag is set or any custom button has the SETTINGS id. Statistics
     * and tutorial have no flag, so they depend only on the custom buttons.
     */
    val isShowSettings: Boolean
        get() = showSettings || hasButtonWithId(SETTINGS)
    val isShowStatistics: Boolean
        get() = hasButtonWithId(STATISTICS)
    val isShowTutorial: Boolean
        get() = hasButtonWithId(TUTORIAL)

    /**
     * Clears and refills the same list instead of replacing it, so the derived getters see the new
     * buttons. The entries are copied, so the caller's list is not kept.
     */
    fun setCustomButtons(customButtons: List<GameMenuCustomButton>) {
        this.customButtons.clear()
        this.customButtons.addAll(customButtons)
    }

    fun setForbiddenButtons(forbiddenButtons: Set<String>) {
        this.forbiddenButtons.clear()
        this.forbiddenButtons.addAll(forbiddenButtons)
    }

    // Read-only views of the button collections
    fun getForbiddenButtons(): Set<String> = forbiddenButtons

    fun getCustomButtons(): List<GameMenuCustomButton> = customButtons

    private fun hasButtonWithId(id: String) : Boolean {
        for (button in customButtons) {
            if (button.getIdForMessengerAction() == id) {
                return true
            }
        }
        return false
    }

    companion object {
        const val SETTINGS = "user_button_settings"
        const val STATISTICS = "user_button_statistic"
        const val TUTORIAL = "user_button_tutorial"
    }
}
