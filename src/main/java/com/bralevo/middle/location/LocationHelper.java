/*
 * Provides location and country code by asking a LocationStrategy for a location on a dedicated
 * HandlerThread's looper. That location is then passed to CountryCodeResolver. The resulting
 * Observable is cached, so every subscriber shares one resolution and gets the same code or the
 * same error replayed. initialize starts this eagerly and logs the outcome. getCountryCode builds
 * it on first use when initialize was not called.
 */
package com.bralevo.middle.location;

import android.content.Context;
import android.location.Location;
import android.os.HandlerThread;

import com.bralevo.middle.location.strategy.LocationStrategy;
import com.bralevo.middle.network.Network;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LocationHelper implements LocationService {

    private static final int LOCATION_REQUEST_TIMEOUT_MS = 30000;

    private static final String LOG_TAG = "LocationHelper";

    private Observable<String> countryCodeObservable;

    private final LocationStrategy locationStrategy;
    private final CountryCodeResolver countryCodeResolver;
    private final HandlerThread handlerThread;
    private final static String THREAD_NAME = "LocationThread";

    public LocationHelper(Context context, Network network) {
        locationStrategy = LocationStrategy.create(context);
        countryCodeResolver = new CountryCodeResolver(context, network);
        // The thread is started here so its looper exists for getLocation and for the scheduler
        // built from it.
        handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
    }

    @Override
    public void initialize() {
        // Each call builds a new cached chain, replacing the old one and resolving again.
        initializeCountryCodeObservable();
        countryCodeObservable.subscribe(
                countryCode -> Logger.d(LOG_TAG, "Country code: " + countryCode),
                throwable -> Logger.w(LOG_TAG, "Cannot get country code: " + throwable.getMessage())
        );
    }

    @Override
    public Observable<String> getCountryCode() {
        if (countryCodeObservable == null) {
            initializeCountryCodeObservable();
        }
        return countryCodeObservable;
    }

    @Override
    public Single<Location> getLocation() {
        // Unlike the country code, this is not cached, so each call asks for a new location.
        return locationStrategy.getLocation(handlerThread.getLooper());
    }

    private void initializeCountryCodeObservable() {
        // The 30-second timeout bounds only getting the location; the resolver then has its own
        // 15-second limit, so one resolution can take up to about 45 seconds.
        countryCodeObservable = locationStrategy.getLocation(handlerThread.getLooper())
                .subscribeOn(AndroidSchedulers.from(handlerThread.getLooper()))
                .timeout(LOCATION_REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .flatMapObservable(countryCodeResolver::getCountryCode)
                .cache();
    }
}
