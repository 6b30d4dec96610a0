/*
 * Gson fills these fields from the reverse geocoding JSON by their SerializedName keys: a status
 * string and a list of results, each with address components that carry long and short names and
 * type tags. Any key absent from the JSON leaves its field null, so each list needs a null check
 * before use.
 */
package com.bralevo.middle.location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Google Maps geocoding API (reverse geocoding of a position), read with Gson.
 */
public class GMapsLocationInfo {

    /**
     * The status the API reports, e.g. "OK" or "ZERO_RESULTS". The results are only meaningful
     * when it is "OK".
     */
    @SerializedName("status")
    private String status;

    @SerializedName("results")
    private List<Result> results;

    public String getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        @SerializedName("address_components")
        private List<AddressComponent> addressComponents;

        public List<AddressComponent> getAddressComponents() {
            return addressComponents;
        }

        /**
         * A component is found by its types, e.g. the one whose types contain "country". For a
         * country, shortName holds the two-letter code and longName the full name.
         */
        public static class AddressComponent {

            @SerializedName("long_name")
            private String longName;

            @SerializedName("short_name")
            private String shortName;

            /**
             * E.g. "country", "locality", "political".
             */
            @SerializedName("types")
            private List<String> types;

            public String getLongName() {
                return longName;
            }

            public String getShortName() {
                return shortName;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
