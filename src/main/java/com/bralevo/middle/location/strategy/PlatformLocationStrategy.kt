/*
 * Gets one location fix through the platform LocationManager and delivers it as a Single. On
 * subscribe it checks which providers are enabled. It fails at once if neither GPS nor network is
 * on; otherwise it registers one shared listener with every enabled provider. The first fix from
 * any provider unregisters the listener and completes the Single, and disposing the subscription
 * unregisters it too.
 */
package com.bralevo.middle.location.strategy

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.Single

class PlatformLocationStrategy(context: Context) : LocationStrategy() {

    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override fun getLocation(looper: Looper?): Single<Location> =
            Single.create<Location> { subscriber ->
                val gpsEnabled = try {
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                } catch (throwable: Throwable) {
                    false
                }
                val networkEnabled = try {
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                } catch (throwable: Throwable) {
                    false
                }
                val passiveEnabled = try {
                    locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
                } catch (throwable: Throwable) {
                    false
                }

                // The passive provider alone never passes this check, so with only passive enabled
                // the Single errors.
                if (!gpsEnabled && !networkEnabled) {
                    subscriber.onError(LocationNotEnabledException())
                } else {
                    val localLocationListener = object : LocationListener {
                        override fun onLocationChanged(location: Location?) {
                            // Removing the listener here stops updates from every provider it was
                            // registered with, so only the first fix is delivered.
                            locationManager.removeUpdates(this)
                            if (location != null) {
                                subscriber.onSuccess(location)
                            } else {
                                subscriber.onError(NoLocationException())
                            }
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                        }

                        override fun onProviderEnabled(provider: String?) {
                        }

                        override fun onProviderDisabled(provider: String?) {
                        }
                    }

                    // Without a caller-supplied looper, listener callbacks run on the main thread.
                    val callbackLooper = looper ?: Looper.getMainLooper()
                    // Set before any updates are requested, so disposing from this point on
                    // unregisters the listener from all providers.
                    subscriber.setCancellable { locationManager.removeUpdates(localLocationListener) }
                    if (gpsEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, localLocationListener, callbackLooper)
                    }
                    if (networkEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, localLocationListener, callbackLooper)
                    }
                    if (passiveEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, localLocationListener, callbackLooper)
                    }
                }
            }
}
