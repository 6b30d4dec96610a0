package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DefaultUrlsConfig {

    /**
     * Maintenance page URLs keyed by language code, optionally with a country code ("en_GB").
     */
    @SerializedName("maintenance_urls")
    private Map<String, String> defaultMaintenanceUrls;

    /**
     * Link put into the invitation text of the share dialog.
     */
    @SerializedName("share_path")
    private String sharePath;

    public Map<String, String> getDefaultMaintenanceUrls() {
        return defaultMaintenanceUrls;
    }

    public String getSharePath() {
        return sharePath;
    }
}
