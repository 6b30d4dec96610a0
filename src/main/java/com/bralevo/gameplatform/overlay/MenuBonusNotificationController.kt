/*
 * Shows bonus notifications inside a given view, using notification and alert views that the Lobby
 * supplies. Construction finds the panel holder and the menu alert holder, then adds the alert
 * view hidden. showNotification swaps the panel's content for a view picked by type, and it
 * reveals the alert for free spin and golden chip types. Once hideAlert hides a visible alert,
 * isHidden stays true, and later showAlert calls do nothing.
 */
package com.bralevo.gameplatform.overlay

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bralevo.gameplatform.Lobby
import com.bralevo.gameplatform.R

class MenuBonusNotificationController(val lobby: Lobby, val view: View) : MenuBonusNotificationInterface {

    override var freeSpinCount: Int = 0
    override var goldenChipsCount: Int = 0
    var isHidden: Boolean = false

    private val context: Context = view.context

    private val menuAlertContainer: ViewGroup
    private val notificationPanel: ViewGroup

    init {
        this.menuAlertContainer = view.findViewById<ViewGroup>(R.id.menu_button_alert_holder)!!
        this.notificationPanel = view.findViewById<ViewGroup>(R.id.notification_panel_holder)!!
        // Throws ClassCastException if the view's context is not an Activity; the alert starts
        // hidden until a bonus notification arrives.
        menuAlertContainer.addView(lobby.getMenuAlertView(context as Activity, menuAlertContainer))
        menuAlertContainer.visibility = View.GONE
    }

    override fun showNotification(notificationType: BonusNotificationType, notificationMessage: String) {

        val notificationView = when (notificationType) {
            BonusNotificationType.GOLDEN_CHIPS -> lobby.getGoldenChipsNotificationView(context, notificationPanel)
            BonusNotificationType.FREE_SPINS -> lobby.getFreeSpinsNotificationView(context, notificationPanel)
            else -> lobby.getNotificationView(context, notificationPanel)
        }

        // Clearing first keeps at most one notification in the panel at a time.
        notificationPanel.removeAllViews()
        notificationPanel.addView(notificationView?.getView())

        notificationView?.show(notificationMessage)

        // Only the two bonus types light the menu alert; other types just fill the panel.
        if (notificationType == BonusNotificationType.FREE_SPINS || notificationType == BonusNotificationType.GOLDEN_CHIPS) showAlert()
    }

    fun showAlert() {
        if (!isHidden) menuAlertContainer.visibility = View.VISIBLE
    }

    /**
     * Does nothing when the alert is already hidden, so isHidden is set only by an actual hide.
     */
    fun hideAlert() {
        if (menuAlertContainer.visibility == View.VISIBLE) {
            isHidden = true
            menuAlertContainer.visibility = View.GONE
        }
    }
}
