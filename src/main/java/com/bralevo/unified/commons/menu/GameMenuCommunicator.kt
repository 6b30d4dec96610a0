/*
 * Gives a game menu its data: button config, real mode, sound, hand mode, golden chip and free
 * spin counts, and a subject that emits strings to refresh button visibility.
 */
package com.bralevo.unified.commons.menu

import rx.subjects.PublishSubject

interface GameMenuCommunicator {
    val menuItemValueProvider: MenuItemValueProvider
    val menuItemActionListener: MenuItemActionListener
    val goldenChipsCount: Int
    val freeSpinsCount: Int
    fun getGameMenuButtonsConfig(): GameMenuButtonsConfig
    fun isRealMode(): Boolean
    fun isSoundEnabled(): Boolean
    val isServerTimeEnabled: Boolean
    val updateMenuButtonsVisibilitySubject: PublishSubject<String>
    fun hasMoneyToBring(): Boolean
    fun isLeftHandMode(): Boolean
}
