package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The "Error" section of the adapter script result. A null or 0 code means no error.
 */
public class ErrorConfig {

    @SerializedName("code")
    private Integer code;

    /**
     * Update download links keyed by application package name.
     */
    @SerializedName("links_for_update")
    private Map<String, String> linksForUpdate;

    public Integer getCode() {
        return code;
    }

    public Map<String, String> getLinksForUpdate() {
        return linksForUpdate;
    }
}
