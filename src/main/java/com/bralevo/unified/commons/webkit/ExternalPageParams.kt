package com.bralevo.unified.commons.webkit

import android.os.Bundle

/**
 * How a web page is opened inside the app. A full-screen page hides the header and subheader and
 * needs its own screen; any other page can also be shown inside the current one. urlParams are
 * query params the page screen adds to the URL.
 */
class ExternalPageParams @JvmOverloads constructor(
        val url: String,
        val title: String = "",
        val linkLoadOnly: Boolean = false,
        val swipeToClose: Boolean = false,
        val showLoader: Boolean = true,
        @get:JvmName("isFullScreen")
        val fullScreen: Boolean = false,
        val urlParams: Bundle? = null,
        val openNewWindowUrlsInExternalBrowser: Boolean = false,
        val showBonusMessages: Boolean = true) {

    fun openInActivity(): Boolean = fullScreen
}
