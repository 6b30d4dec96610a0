/*
 * An immutable request for player data. It holds a request type string, a list of requested data
 * codes, a list of network data filters and a flag for contact preferences. It is sent under the
 * MessagesEnum player info id, and toString renders it as JSON.
 */
package com.bralevo.middle.ums.message;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class GetPlayerInfoRequest extends RequestMessage {

    public static final String REQUEST_TYPE_ALL = "all";
    public static final String REQUEST_TYPE_MARKED = "marked";

    /**
     * With SOURCE retention the marker is dropped at compile time, so nothing checks at runtime
     * that requestType is one of the two constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {}

    @RequestType
    @SerializedName("requestType")
    public final String requestType;

    @SerializedName("requestedPlayerData")
    public final List<Integer> requestedPlayerData;

    @SerializedName("playerNetworkDataFilters")
    public final List<String> playerNetworkDataFilters;

    @SerializedName("returnContactPreferences")
    public final boolean returnContactPreferences;

    public GetPlayerInfoRequest(
            @RequestType String requestType,
            List<Integer> requestedPlayerData,
            List<String> playerNetworkDataFilters,
            boolean returnContactPreferences)
    {
        super(MessagesEnum.UMSGW_UMSGetPlayerInfoRequest.getId());
        this.requestType = requestType;
        // The lists are stored as given, not copied, so later changes made by the caller show up
        // in this request.
        this.requestedPlayerData = requestedPlayerData;
        this.playerNetworkDataFilters = playerNetworkDataFilters;
        this.returnContactPreferences = returnContactPreferences;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
