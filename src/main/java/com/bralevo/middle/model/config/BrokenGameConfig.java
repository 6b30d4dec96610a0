package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The "broken_games" regulation settings: whether a restore of interrupted games is forced, from
 * how many games on, and which game codes are restored under another code.
 */
public class BrokenGameConfig {

    @SerializedName("force_restore_enabled")
    private Boolean forceRestoreEnabled;

    @SerializedName("threshold")
    private Integer threshold;

    @SerializedName("replacement_codes_for_restore")
    private Map<String, String> replacementCodesForRestore;

    public Boolean getForceRestoreEnabled() {
        return forceRestoreEnabled;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public Map<String, String> getReplacementCodesForRestore() {
        return replacementCodesForRestore;
    }
}
