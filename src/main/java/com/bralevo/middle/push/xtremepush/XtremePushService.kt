/*
 * Initialises the XtremePush SDK at construction, but only when the config has both a key and a
 * GCM sender id; every lifecycle, identity and intent override is empty, so construction is this
 * service's only effect.
 */
package com.bralevo.middle.push.xtremepush

import android.app.Application
import android.content.Context
import android.content.Intent
import com.bralevo.middle.model.sdk.SdkInfo
import com.bralevo.middle.push.PushService
import com.bralevo.middle.sdk.xtremepush.XtremePushWrapper

class XtremePushService(application: Application, config: SdkInfo)
    : PushService(application.applicationContext, config) {

    init {
        val key = config.key
        val senderId = config.gcmSenderId
        // With either value missing, the SDK is silently left uninitialised.
        if(key != null && senderId != null){
            XtremePushWrapper.init(application, key, config.gcmSenderId, false)
        }
    }

    override fun onLogOut() {
    }

    override fun destroy() {
    }

    override fun updateUserIdentity(identity: String?) {
    }

    override fun activate() {
    }

    override fun onNewIntent(intent: Intent?, context: Context?) {
    }
}
