/*
 * Finds a country code for a location by trying strategies in a fixed order. The device Geocoder
 * goes first, then a server IP-info request, then a default that returns null. It stops at the
 * first code that is neither empty nor all digits. The work runs inside a cold Observable, on the
 * subscribing thread, each time it is subscribed. It emits one result and completes, all within a
 * 15-second timeout. The Google Maps geocoding strategy uses the same timeout for its HTTP
 * connection.
 */
package com.bralevo.middle.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.ums.message.GetIpInfoErrorResponse;
import com.bralevo.middle.ums.message.GetIpInfoRequest;
import com.bralevo.middle.ums.message.GetIpInfoResponse;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class CountryCodeResolver {
    private static final int RESOLVING_TIME_OUT = 15000;
    private static final String TAG = "CountryCodeResolver";

    private Network network;
    private final CountryCodeResolverStrategy[] strategies;

    /**
     * A strategy returns a code or null; the resolver treats null, empty or digits-only results as
     * not found and moves on.
     */
    interface CountryCodeResolverStrategy {

        String getCountryCode(Location location);

        class IMSResolverStrategy implements CountryCodeResolverStrategy {
            Network network;

            public IMSResolverStrategy(Context context, Network network) {
                super();
                this.network = network;
            }

            @Override
            public String getCountryCode(Location location) {
                GetIpInfoRequest request = new GetIpInfoRequest();
                // The request carries only the casino name taken from the network configuration.
                request.setCasino(network.getNetworkConfiguration().getCasinoName());

                // blockingGet holds the subscribing thread until the server answers. Exceptions
                // here are not caught, so they leave getCountryCode and end the Observable with an
                // error.
                GetIpInfoResponse response = network.getNetworkManager().apiCall(GetIpInfoResponse.class, GetIpInfoErrorResponse.class,
                        networkManager -> networkManager.getConnector().write(request)
                ).blockingGet();

                return response.getData().getCountry();
            }
        }

        class GeocoderResolverStrategy implements CountryCodeResolverStrategy {

            private final Geocoder geocoder;

            public GeocoderResolverStrategy(Context context) {
                geocoder = new Geocoder(context);
            }

            @Override
            public String getCountryCode(Location location) {
                String countryCode = null;
                try {
                    Logger.d(TAG, "location - " + location);
                    // Only one address is requested. An empty list, a missing geocoder service or
                    // a null location all throw, and the catch below turns them into null so the
                    // next strategy runs.
                    countryCode = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(), 1
                    ).get(0).getCountryCode();
                } catch (Exception e) {
                    Logger.e(e);
                }
                return countryCode;
            }
        }

        class GMapsGeocodingApiResolverStrategy implements CountryCodeResolverStrategy {

            /**
             * Each %s takes a double's string form, so latitude 52.52 and longitude 13.405 give
             * "latlng=52.52,13.405".
             */
            private static final String GMAPS_REST = "http://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=en";

            @Override
            public String getCountryCode(final Location location) {

                String countryCode = null;
                try {
                    // fromCallable with blockingGet runs the callable at once on the current
                    // thread; errors inside it are logged and become null.
                    countryCode = Single.fromCallable(new Callable<String>() {

                        @Override
                        public String call() throws Exception {
                            String countryCode = null;
                            try {
                                GMapsLocationInfo locationInfo = getLocationInfo(location.getLatitude(), location.getLongitude());

                                // Only an "OK" status is used, and only the first result is
                                // searched; if several components are typed "country", the last
                                // one's short name wins.
                                if ("OK".equals(locationInfo.getStatus())) {
                                    GMapsLocationInfo.Result result = locationInfo.getResults().get(0);
                                    for (GMapsLocationInfo.Result.AddressComponent addressComponent : result.getAddressComponents()) {
                                        List<String> types = addressComponent.getTypes();
                                        if (types == null) {
                                            continue;
                                        }
                                        if (types.contains("country")) {
                                            countryCode = addressComponent.getShortName();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                            return countryCode;
                        }
                    }).blockingGet();
                } catch (Exception e) {
                    Logger.e(e);
                }

                return countryCode;
            }

            private GMapsLocationInfo getLocationInfo(double lat, double lng) throws IOException {
                StringBuilder node = new StringBuilder();
                URL url = new URL(String.format(GMAPS_REST, lat, lng));
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(RESOLVING_TIME_OUT);
                // The whole body is read into memory and then mapped by Gson onto
                // GMapsLocationInfo.
                InputStream inputStream = connection.getInputStream();

                int c;
                while ((c = inputStream.read()) != -1)
                    node.append((char) c);


                return new Gson().fromJson(node.toString(), GMapsLocationInfo.class);
            }
        }

        class DefaultResolver implements CountryCodeResolverStrategy {
            @Override
            public String getCountryCode(Location location) {
                return null;
            }
        }
    }

    public CountryCodeResolver(Context context, Network network) {
        this.network = network;
        // The order matters: the local geocoder is tried before the network call, and
        // DefaultResolver comes last.
        strategies = new CountryCodeResolverStrategy[]{
                new CountryCodeResolverStrategy.GeocoderResolverStrategy(context),
                new CountryCodeResolverStrategy.IMSResolverStrategy(context, network),
                new CountryCodeResolverStrategy.DefaultResolver()
        };
    }

    public Observable<String> getCountryCode(final Location location) {

        // The timeout covers the whole strategy loop; if it fires first, the Observable fails with
        // a TimeoutException.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                Logger.d(TAG, location != null ? location.toString() : null);
                String countryCode = null;
                for (CountryCodeResolverStrategy strategy : strategies) {
                    countryCode = strategy.getCountryCode(location);
                    // When no strategy gives a valid code, countryCode keeps the last result,
                    // which is DefaultResolver's null.
                    if (!countryCodeInvalid(countryCode)) {
                        break;
                    }
                }

                // After a timeout or dispose nothing is emitted. Under RxJava 2 a null passed to
                // onNext is sent on as an error.
                if (!e.isDisposed()) {
                    e.onNext(countryCode);
                    e.onComplete();
                }
            }
        }).timeout(RESOLVING_TIME_OUT, TimeUnit.MILLISECONDS);
    }

    private boolean countryCodeInvalid(String countryCode) {
        // "DE" is valid, while null, "" and "123" are rejected.
        return TextUtils.isEmpty(countryCode) || TextUtils.isDigitsOnly(countryCode);
    }
}
