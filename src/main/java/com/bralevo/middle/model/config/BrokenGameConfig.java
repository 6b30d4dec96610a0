package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * The "broken_games" regulation settings: whether interrupted games are offered for completion.
 */
public class BrokenGameConfig {

    @SerializedName("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
