/*
 * Starts the XtremePush SDK through its builder, with the given app key, GCM sender id and
 * location switch.
 */
package com.bralevo.middle.sdk.xtremepush

import android.app.Application
import ie.imobile.extremepush.PushConnector

object XtremePushWrapper {

    fun init(application: Application, appKey: String, gcmSenderId: String, enableLocations: Boolean) {
        PushConnector.Builder(appKey, gcmSenderId)
                .setEnableLocations(enableLocations)
                .create(application)
    }
}
