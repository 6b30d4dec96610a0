/*
 * Chooses how to obtain a one-off device location as an RxJava Single: create picks the
 * implementation from Play Services availability, and getLocation may be given a looper for
 * callbacks.
 */
package com.bralevo.middle.location.strategy

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.Single

abstract class LocationStrategy protected constructor() {

    abstract fun getLocation(looper: Looper? = null): Single<Location>

    companion object {

        @JvmStatic
        fun create(context: Context): LocationStrategy {
            val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // An installed Play Services that needs a version update still counts as usable; any
            // other status falls back to the platform LocationManager.
            return if (listOf(ConnectionResult.SUCCESS, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED).contains(result)) {
                PlayServicesLocationStrategy(context)
            } else {
                PlatformLocationStrategy(context)
            }
        }
    }
}
