package com.bralevo.gameplatform.overlay

/**
 * Bonus notifications of a running game and the bonus counts the game menu shows.
 */
interface MenuBonusNotificationInterface {

    var freeSpinCount: Int

    var goldenChipsCount: Int

    fun showNotification(notificationType: BonusNotificationType, notificationMessage: String)
}
