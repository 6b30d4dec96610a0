/*
 * Contract for getting the device location and a country code derived from it.
 */
package com.bralevo.middle.location;

import android.location.Location;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface LocationService {
    void initialize();
    Observable<String> getCountryCode();
    Single<Location> getLocation();
}
