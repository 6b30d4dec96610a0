/*
 * An immutable contact preference entry that pairs a channel name with a type, a preference flag
 * and an invalid flag; each is mapped to a JSON key by @SerializedName, and toString prints the
 * entry as JSON.
 */
package com.bralevo.middle.ums.message.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ContactChannelSetting {

    public static final String CHANNEL_PHONE = "phone";
    public static final String CHANNEL_EMAIL = "email";
    /**
     * This value is upper case while the other channel values are camel case; string equality is
     * exact, so a channel must be spelled exactly like this to match.
     */
    public static final String CHANNEL_SMS = "SMS";
    public static final String CHANNEL_MOBILE_PUSH = "mobilePush";
    public static final String CHANNEL_DIRECT_MAIL = "directMail";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {}

    @Channel
    @SerializedName("channel")
    public final String channel;

    @SerializedName("type")
    public final String type;

    @SerializedName("preference")
    public final boolean preference;

    @SerializedName("isInvalid")
    public final boolean isInvalid;

    public ContactChannelSetting(String channel, String type, boolean preference, boolean isInvalid) {
        this.channel = channel;
        this.type = type;
        this.preference = preference;
        this.isInvalid = isInvalid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
