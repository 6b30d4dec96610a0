package com.bralevo.middle.deeplink

import android.net.Uri

/**
 * Opens a deep link of the app, e.g. "<scheme>://pages/promotions" or
 * "<scheme>://launchgame?gamecode=abc". onNavigated runs once the screen that handles the link is
 * started.
 */
interface DeepLinkNavigator {

    fun goTo(uri: Uri, onNavigated: () -> Unit)
}
