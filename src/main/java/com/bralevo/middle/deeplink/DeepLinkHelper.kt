package com.bralevo.middle.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.utils.Logger

/**
 * Keeps the link in the middle layer, where the endpoint screen reads it when it resumes, and
 * starts that screen. While the lobby is not initialized yet the app is started from its launcher
 * screen instead, which opens the endpoint once the configs are loaded.
 */
abstract class DeepLinkHelper(context: Context, private val middleLayer: MiddleLayer) : DeepLinkNavigator {

    private val context: Context = context.applicationContext

    /**
     * The screen that handles the links.
     */
    abstract fun getActivityEndpoint(): Class<*>

    override fun goTo(uri: Uri, onNavigated: () -> Unit) {
        Logger.d(LOG_TAG, "goTo $uri")
        middleLayer.setDeepLink(uri)
        val intent = if (middleLayer.needValidation()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?: Intent(context, getActivityEndpoint())
        } else {
            Intent(context, getActivityEndpoint())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        onNavigated()
    }

    private companion object {
        const val LOG_TAG = "DeepLinkHelper"
    }
}
