/*
 * Portugal regulation that passes resume, pause and destroy on to a LimitationsManager and handles
 * the exit request itself. On SHOW_EXIT_DIALOG it fills the session-end message with the manager's
 * bet and win totals, shows it as a dialog under request id 53 and keeps the caller's callback.
 * When a button of that dialog is clicked, the stored callback gets onSuccess. All other actions
 * go to the base class.
 */
package com.bralevo.gameplatform.regulations.type.prt

import android.content.Context
import android.os.Bundle

import com.bralevo.gameplatform.component.ComponentProvider
import com.bralevo.gameplatform.regulations.common.RegulationAction
import com.bralevo.gameplatform.regulations.common.RegulationCallback
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord
import com.bralevo.gameplatform.regulations.type.AbstractRegulation
import com.bralevo.gameplatform.regulations.type.RegulationType
import com.bralevo.gameplatform.regulations.type.es.LimitationsManager
import com.bralevo.unified.commons.localization.I18N

import io.reactivex.Completable

class PortugalRegulation(context: Context?, record: RegulationRecord?, componentProvider: ComponentProvider) : AbstractRegulation(context, record) {

    private val BETS_PLACEHOLDER = "[bets]"
    private val WINS_PLACEHOLDER = "[wins]"

    private val gameContext = componentProvider.gameContext
    private val manager = LimitationsManager(componentProvider, this)

    /**
     * Callback of the latest exit dialog; each SHOW_EXIT_DIALOG replaces it, so only the most
     * recent caller is answered.
     */
    private var lastRegulationCallback : RegulationCallback? = null

    override fun onResume(gameLoadedCompletable: Completable) {
        manager.onResume()
    }

    override fun onPause() {
        manager.onStop()
    }

    override fun onDestroy() {
        manager.onReset()
    }

    override fun getType(): RegulationType {
        return RegulationType.PRT
    }

    /**
     * Always reports true; only SHOW_EXIT_DIALOG skips the base class, and it also cancels pending
     * manager updates.
     */
    override fun sendAction(action: RegulationAction?, callback: RegulationCallback?): Boolean {
        when (action) {
            RegulationAction.SHOW_EXIT_DIALOG -> {
                showExitDialog(callback)
                manager.cancelUpdate()
                return true
            }
            else -> {
            }
        }
        super.sendAction(action, callback)
        return true
    }

    /**
     * The clock widget follows the mode alone: it is shown in real mode and hidden otherwise.
     */
    override fun canShowClockWidget(isRealMode: Boolean): Boolean {
        return isRealMode
    }

    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        super.onAlertButtonClicked(requestId, buttonType, extras)
        // 53 matches the request id given to showMessageDialog; any button of that dialog,
        // whatever its type, leads to success.
        if (requestId == 53) {
            lastRegulationCallback?.onSuccess()
        }
    }

    private fun showExitDialog(callback: RegulationCallback?) {
        var message = I18N.get("GAMEUI_SPAIN_REGULATION_GAME_SESSION_END")
        val sessionSummary = getSessionSummary()
        message = message.replace(BETS_PLACEHOLDER, sessionSummary[0])
        message = message.replace(WINS_PLACEHOLDER, sessionSummary[1])
        lastRegulationCallback = callback
        lobby.commonDialogs.showMessageDialog(gameContext.gameActivity, "portugalRegulationExitDialog", 53, message, null)
    }

    /**
     * Index 0 holds bets and index 1 holds wins; each manager total is divided by 100.0 first, so
     * 1250 is formatted as 12.5.
     */
    private fun getSessionSummary(): Array<String> {
        val summaryData = Array(2) {""}
        summaryData[0] = lobby.formatMoney(manager.getBets() / 100.0)
        summaryData[1] = lobby.formatMoney(manager.getWins() / 100.0)
        return summaryData
    }
}
