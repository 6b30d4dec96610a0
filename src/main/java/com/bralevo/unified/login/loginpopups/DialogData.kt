/*
 * Closed set of payloads that a popup sends with its show request; each showDialog picks its own
 * case with an `is` check. AfterLoginMessage is a singleton with no data.
 */
package com.bralevo.unified.login.loginpopups

import com.bralevo.middle.model.user.LastLoginInfo

 sealed class DialogData {
    data class LastLoginMessage(val lastLoginInfo: LastLoginInfo): DialogData()
    data class NicknameMessage(val withError: Boolean): DialogData()
    data class BrokenGameMessage(val games: List<String>, val isForce : Boolean): DialogData()
    object AfterLoginMessage: DialogData()
    data class KriseMessage(val gameCode : String) : DialogData()
}
