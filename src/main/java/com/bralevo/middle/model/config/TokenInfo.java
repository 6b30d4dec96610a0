package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the environment's pass_tokens: the token name the PAS requests are made for, with
 * the service type and system id sent to the temporary-token script.
 */
public class TokenInfo {

    @SerializedName("name")
    private String name;

    @SerializedName("service_type")
    private String serviceType;

    @SerializedName("system_id")
    private String systemId;

    public String getName() {
        return name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSystemId() {
        return systemId;
    }
}
