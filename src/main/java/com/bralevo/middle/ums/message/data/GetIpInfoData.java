package com.bralevo.middle.ums.message.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Where the gateway places the client's IP address: a two-letter country code.
 */
public final class GetIpInfoData {

    @SerializedName("country")
    private final String country;

    public GetIpInfoData(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
