/*
 * An immutable record of a player's details, with each field bound to a JSON key through
 * @SerializedName so that Gson can fill it from JSON or write it out in toString. PlayerInfo reads
 * thirty-two of these fields, one per constant, and turns each into a string. changeTimestamp,
 * playerNetworkData and contactPreferences have no PlayerInfo constant and cannot be reached
 * through it. Nearly every field is a String, including flags and dates, so their format is
 * whatever the JSON carried.
 */
package com.bralevo.middle.ums.message.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GetPlayerInfoData {
    @SerializedName("changeTimestamp")
    public final String changeTimestamp;

    @SerializedName("playerNetworkData")
    public final List<String> playerNetworkData;

    /**
     * Each entry is a ContactChannelSetting, so a JSON array of objects with channel, type,
     * preference and isInvalid keys maps onto this list.
     */
    @SerializedName("contactPreferences")
    public final List<ContactChannelSetting> contactPreferences;

    @SerializedName("casinoName")
    public final String casinoName;

    @SerializedName("username")
    public final String username;

    @SerializedName("birthDate")
    public final String birthDate;

    @SerializedName("city")
    public final String city;

    @SerializedName("countryCode")
    public final String countryCode;

    @SerializedName("currency")
    public final String currency;

    @SerializedName("title")
    public final String title;

    @SerializedName("firstName")
    public final String firstName;

    @SerializedName("lastName")
    public final String lastName;

    @SerializedName("noBonus")
    public final String noBonus;

    @SerializedName("sex")
    public final String sex;

    /**
     * activeIdToken is the only field not declared final, so it can be replaced after
     * construction; every other field keeps the value it was built with.
     */
    @SerializedName("activeIdToken")
    public String activeIdToken;

    @SerializedName("vipLevel")
    public final String vipLevel;

    @SerializedName("wantMail")
    public final String wantMail;

    @SerializedName("advertiser")
    public final String advertiser;

    @SerializedName("clientType")
    public final String clientType;

    @SerializedName("signupDate")
    public final String signupDate;

    @SerializedName("frozen")
    public final String frozen;

    @SerializedName("suspended")
    public final String suspended;

    /**
     * The Java name is bannerId but the JSON key is the all lower case bannerid, and
     * PlayerInfo.BANNER_ID also uses bannerid as its name.
     */
    @SerializedName("bannerid")
    public final String bannerId;

    /**
     * It is an Integer rather than an int, so a missing isInternalPlayer key leaves null instead
     * of zero; PlayerInfo.IS_INTERNAL_PLAYER converts it to a string.
     */
    @SerializedName("isInternalPlayer")
    public final Integer isInternalPlayer;

    @SerializedName("language")
    public final String language;

    @SerializedName("markEmailVerified")
    public final String markEmailVerified;

    @SerializedName("tcVersion")
    public final String tcVersion;

    /**
     * The eight custom fields map in order to PlayerInfo codes 11 to 18, from custom01 at 11 up to
     * custom08 at 18.
     */
    @SerializedName("custom01")
    public final String custom01;

    @SerializedName("custom02")
    public final String custom02;

    @SerializedName("custom03")
    public final String custom03;

    @SerializedName("custom04")
    public final String custom04;

    @SerializedName("custom05")
    public final String custom05;

    @SerializedName("custom06")
    public final String custom06;

    @SerializedName("custom07")
    public final String custom07;

    @SerializedName("custom08")
    public final String custom08;

    /**
     * Arguments are positional and most share the String type, so swapping two of them still
     * compiles; their order follows the field declarations above.
     */
    public GetPlayerInfoData(String changeTimestamp, List<String> playerNetworkData, List<ContactChannelSetting> contactPreferences, String casinoName, String username, String birthDate, String city, String countryCode, String currency, String title, String firstName, String lastName, String noBonus, String sex, String activeIdToken, String vipLevel, String wantMail, String advertiser, String clientType, String signupDate, String frozen, String suspended, String bannerId, Integer isInternalPlayer, String language, String markEmailVerified, String tcVersion, String custom01, String custom02, String custom03, String custom04, String custom05, String custom06, String custom07, String custom08) {
        this.changeTimestamp = changeTimestamp;
        this.playerNetworkData = playerNetworkData;
        this.contactPreferences = contactPreferences;
        this.casinoName = casinoName;
        this.username = username;
        this.birthDate = birthDate;
        this.city = city;
        this.countryCode = countryCode;
        this.currency = currency;
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.noBonus = noBonus;
        this.sex = sex;
        this.activeIdToken = activeIdToken;
        this.vipLevel = vipLevel;
        this.wantMail = wantMail;
        this.advertiser = advertiser;
        this.clientType = clientType;
        this.signupDate = signupDate;
        this.frozen = frozen;
        this.suspended = suspended;
        this.bannerId = bannerId;
        this.isInternalPlayer = isInternalPlayer;
        this.language = language;
        this.markEmailVerified = markEmailVerified;
        this.tcVersion = tcVersion;
        this.custom01 = custom01;
        this.custom02 = custom02;
        this.custom03 = custom03;
        this.custom04 = custom04;
        this.custom05 = custom05;
        this.custom06 = custom06;
        this.custom07 = custom07;
        this.custom08 = custom08;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
