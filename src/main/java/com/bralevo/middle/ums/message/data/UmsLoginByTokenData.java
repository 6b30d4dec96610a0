/*
 * An immutable record of a session token, its expiration time, a previous login time, a user name,
 * a numeric player code, a currency code and a real mode flag, each bound to a JSON key by
 * @SerializedName and printed as JSON by toString.
 */
package com.bralevo.middle.ums.message.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class UmsLoginByTokenData {
    @SerializedName("sessionToken")
    public final String sessionToken;

    @SerializedName("sessionTokenExpirationTime")
    public final String sessionTokenExpirationTime;

    @SerializedName("previousLoginTime")
    public final String previousLoginTime;

    @SerializedName("username")
    public final String username;

    /**
     * playerCode is a primitive long and realMode a primitive boolean, so when their keys are
     * absent from the JSON they stay 0 and false rather than null.
     */
    @SerializedName("playerCode")
    public final long playerCode;

    @SerializedName("currencyCode")
    public final String currencyCode;

    @SerializedName("realMode")
    public final boolean realMode;

    public UmsLoginByTokenData(
            String sessionToken,
            String sessionTokenExpirationTime,
            String previousLoginTime,
            String username,
            long playerCode,
            String currencyCode,
            boolean realMode)
    {
        this.sessionToken = sessionToken;
        this.sessionTokenExpirationTime = sessionTokenExpirationTime;
        this.previousLoginTime = previousLoginTime;
        this.username = username;
        this.playerCode = playerCode;
        this.currencyCode = currencyCode;
        this.realMode = realMode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
