package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Licensee scripts by name. Empty when the layout has no scripts file.
 */
public class LicenseeScriptConfig {

    @SerializedName("scripts")
    private Map<String, String> scripts = new HashMap<>();

    public Map<String, String> getScripts() {
        return scripts;
    }
}
