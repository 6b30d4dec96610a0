/*
 * Lets callers ask whether a dialog may show, and check isGpasGameLaunched.
 */
package com.bralevo.unified.commons

interface IMSEngagementMessagesListener {

    fun canShowDialog(): Boolean

    val isGpasGameLaunched: Boolean
}
