/*
 * An immutable login request built from a user name, a session token and client details, and sent
 * under the MessagesEnum token login id. Gson writes each field under its @SerializedName key.
 * toString builds the same JSON tree but drops the token before printing.
 */
package com.bralevo.middle.ums.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public final class UmsLoginByTokenRequest extends RequestMessage {
    @SerializedName("userName")
    public final String userName;

    @SerializedName("sessionToken")
    public final String sessionToken;

    @SerializedName("clientPlatform")
    public final String clientPlatform;

    @SerializedName("clientType")
    public final String clientType;

    @SerializedName("clientVersion")
    public final String clientVersion;

    /**
     * realMode is an int here, while UmsLoginByTokenData holds realMode as a boolean, so the two
     * values are not interchangeable without a conversion.
     */
    @SerializedName("realMode")
    public final int realMode;

    @SerializedName("languageCode")
    public final String languageCode;

    @SerializedName("casinoName")
    public final String casinoName;

    @SerializedName("deviceId")
    public final String deviceId;

    public UmsLoginByTokenRequest(
            String userName,
            String sessionToken,
            String clientPlatform,
            String clientType,
            String clientVersion,
            int realMode,
            String languageCode,
            String casinoName,
            String deviceId)
    {
        super(MessagesEnum.UMSGW_UMSLoginByTokenRequest.getId());
        this.userName = userName;
        this.sessionToken = sessionToken;
        this.clientPlatform = clientPlatform;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        this.realMode = realMode;
        this.languageCode = languageCode;
        this.casinoName = casinoName;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Every non-null field is written except sessionToken, so logging this object does not
        // record the token.
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        // JsonObject.remove returns null when the key is absent, so a null token, which Gson
        // already left out of the tree, causes no error.
        json.remove("sessionToken");
        return json.toString();
    }
}
