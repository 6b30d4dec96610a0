/*
 * Connects the OtherLevels push SDK to the app's push-service lifecycle. activate() loads a
 * default tracking id saved in shared preferences, seeding it from the SDK's current tracking id
 * on first run, and sends it as the user identity; onLogOut() sends that same id again. Incoming
 * intents with extras are registered with the SDK, and a "url" extra, when a key for it resolves,
 * is opened through the lobby.
 */
package com.bralevo.middle.push.otherlevels

import android.app.Application
import android.content.Context
import android.content.Intent
import com.bralevo.middle.Lobby
import com.bralevo.middle.model.sdk.SdkInfo
import com.bralevo.middle.push.PushService
import com.bralevo.middle.sdk.otherlevels.OtherLevelsWrapper

class OtherLevelsService(val application: Application, sdkInfo: SdkInfo, val lobby: Lobby) : PushService(application.applicationContext, sdkInfo){
    companion object {
        private val PREFERENCES_NAME = OtherLevelsService::class.java.simpleName
        private const val DEFAULT_TRACKING_ID = "defaultTrackingId"
    }

    private var defaultTrackingId: String? = null

    override fun activate() {
        val preferences = application.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        defaultTrackingId = preferences.getString(DEFAULT_TRACKING_ID, null)
        // If the SDK is not yet initialised, the wrapper returns null, putString(null) stores
        // nothing usable, and the next activate() tries again.
        if(defaultTrackingId == null){
            defaultTrackingId = OtherLevelsWrapper.trackingId
            preferences.edit().putString(DEFAULT_TRACKING_ID, defaultTrackingId).apply()
        }
        defaultTrackingId?.let { updateUserIdentity(it) }
    }

    override fun updateUserIdentity(identity: String) {
        OtherLevelsWrapper.update(application, identity)
    }

    override fun onLogOut(){
        // Resets the identity to the id captured in activate(); before activate() it is null and
        // nothing is sent.
        defaultTrackingId?.let { updateUserIdentity(it) }
    }

    override fun destroy() {
    }

    override fun onNewIntent(intent: Intent?, context: Context) {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                OtherLevelsWrapper.registerIntent(intent)
                val key = getDataKey("url")
                if (key != null) {
                    extras.getString(key)?.let { lobby.openSampleUrl(context,"", it) }
                }
            }
        }
    }
}
