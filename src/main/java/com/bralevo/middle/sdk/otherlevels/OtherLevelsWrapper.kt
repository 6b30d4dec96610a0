/*
 * Wraps the OtherLevels SDK singleton in a process-wide object. init() configures and starts the
 * SDK once, and only when the app key resource is non-blank. Every other member first checks
 * isInitialised(); when the SDK is not initialised it logs an error and returns without calling
 * it, and trackingId yields null. init() must therefore run before the others for them to have any
 * effect.
 */
package com.bralevo.middle.sdk.otherlevels

import android.app.Activity
import android.app.Application
import android.app.LauncherActivity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.otherlevels.android.sdk.GeoBroadcastReceiver
import com.otherlevels.android.sdk.Options
import com.otherlevels.android.sdk.OtherLevels
import com.otherlevels.android.sdk.tracking.tag.TagType
import com.bralevo.middle.R
import com.bralevo.unified.utils.Logger

object OtherLevelsWrapper {
    val trackingId: String?
        get() = if (!OtherLevels.isInitialised()) {
            Logger.e("Please initialise the OtherLevels SDK with init() before getting the singleton.")
            null
        } else OtherLevels.getInstance().trackingId

    fun init(application: Application) {
        // Repeat calls after a successful init do nothing.
        if (!OtherLevels.isInitialised()) {
            val appKey = application.baseContext.getString(R.string.other_level_key)
            if (!appKey.isNullOrBlank()) {
                val options = Options()
                options.appKey = appKey
                // Class name of this package's launch activity, used as the activity that
                // notifications open; falls back to LauncherActivity when the package has no
                // launch intent.
                val launchName = application.packageManager
                        .getLaunchIntentForPackage(application.packageName)?.component?.className
                @Suppress("UNCHECKED_CAST")
                options.notificationActivity = if (launchName != null) {
                    Class.forName(launchName) as Class<out Activity>
                } else LauncherActivity::class.java
                OtherLevels.init(application, options)

                // Enables the SDK's GeoBroadcastReceiver only after init; DONT_KILL_APP keeps the
                // app process alive while the component state changes.
                application.packageManager.setComponentEnabledSetting(
                        ComponentName(application, GeoBroadcastReceiver::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            }
        }
    }

    fun update(application: Application, userName: String) {
        if (!OtherLevels.isInitialised()) {
            Logger.e("Please initialise the OtherLevels SDK with init() before getting the singleton.")
        } else {
            // Sets the SDK's tracking id to userName.
            OtherLevels.getInstance().setTrackingID(userName);
        }
    }

    fun registerIntent(intent: Intent) {
        if (!OtherLevels.isInitialised()) {
            Logger.e("Please initialise the OtherLevels SDK with init() before getting the singleton.")
        } else {
            OtherLevels.getInstance().registerIntent(intent)
        }
    }

    fun registerAppEvent(name: String, event: String) {
        if (!OtherLevels.isInitialised()) {
            Logger.e("Please initialise the OtherLevels SDK with init() before getting the singleton.")
        } else {
            OtherLevels.getInstance().registerAppEvent(name, event)
        }
    }

    fun setTagValue(name: String, value: String, findTagType: TagType) {
        if (!OtherLevels.isInitialised()) {
            Logger.e("Please initialise the OtherLevels SDK with init() before getting the singleton.")
        } else {
            OtherLevels.getInstance().setTagValue(name, value, findTagType)
        }
    }
}
