/*
 * Gets one location fix through the fused location provider and delivers it as a Single. It first
 * asks the settings client whether the high-accuracy request can be served. It requests updates
 * only if that check succeeds and the subscriber is still active. The callback removes itself on
 * the first result and completes the Single, while disposal removes it through the cancellable.
 */
package com.bralevo.middle.location.strategy

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.Single

class PlayServicesLocationStrategy(val context: Context) : LocationStrategy() {

    val locationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    @SuppressLint("MissingPermission")
    override fun getLocation(looper: Looper?): Single<Location> =
            Single.create<Location> { subscriber ->
                val locationRequest = LocationRequest.create().apply {
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    numUpdates = 1
                    interval = 1000L
                    fastestInterval = 5000L
                    numUpdates = 1
                }

                val locationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        locationProviderClient.removeLocationUpdates(this)
                        // When one result carries several locations, the last in the list is
                        // taken.
                        if (locationResult != null && locationResult.locations.isNotEmpty()) {
                            subscriber.onSuccess(locationResult.locations.last())
                        } else {
                            subscriber.onSuccess(Location(""))
                        }
                    }
                }

                subscriber.setCancellable { locationProviderClient.removeLocationUpdates(locationCallback) }

                val builder = LocationSettingsRequest.Builder()
                        .setAlwaysShow(true)
                        .addLocationRequest(locationRequest)
                LocationServices.getSettingsClient(context)
                        .checkLocationSettings(builder.build())
                        .addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
                            override fun onComplete(task: Task<LocationSettingsResponse>) {
                                try {
                                    // getResult rethrows a failed settings check as ApiException.
                                    // That exception becomes a LocationNotEnabledException
                                    // carrying it as the cause.
                                    task.getResult(ApiException::class.java)
                                    // Skipping the request after disposal avoids registering a
                                    // callback that the cancellable has already tried to remove.
                                    if (!subscriber.isDisposed) locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, looper)
                                } catch (exception: ApiException) {
                                    subscriber.onError(LocationNotEnabledException(exception))
                                }
                            }
                        })
            }

}
