package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.sdk.SdkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The outside SDKs (analytics, push, device print, sign-in) the licensee enables, each with its
 * keys and event mappings.
 */
public class LicenseeSdkConfig {

    @SerializedName("sdks")
    private List<SdkInfo> sdks = new ArrayList<>();

    public List<SdkInfo> getSdks() {
        return sdks;
    }
}
