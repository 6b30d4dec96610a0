package com.bralevo.unified.commons.webkit

import android.net.Uri
import android.text.TextUtils

import com.bralevo.middle.deeplink.DeepLinkNavigator

/**
 * Handles the "deeplink" htcmd: its "url" param is opened as a deep link of the app, e.g.
 * "htcmd:deeplink?url=android-app%3A%2F%2F...". A command without url does nothing.
 */
class HtcmdDeepLinkHandler(private val deepLinkNavigator: DeepLinkNavigator?) : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        val link = command.get(URL_PARAM)
        if (deepLinkNavigator != null && !TextUtils.isEmpty(link)) {
            deepLinkNavigator.goTo(Uri.parse(link)) {}
        }
    }

    private companion object {
        const val URL_PARAM = "url"
    }
}
