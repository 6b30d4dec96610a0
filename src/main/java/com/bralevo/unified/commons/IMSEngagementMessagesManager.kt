package com.bralevo.unified.commons

import android.app.Activity

/**
 * Queues engagement messages from the gateway and shows them while an activity is resumed.
 */
interface IMSEngagementMessagesManager {

    fun subscribe()

    fun onResume(activity: Activity)

    fun onPause()

    fun processPendingMessages()
}
