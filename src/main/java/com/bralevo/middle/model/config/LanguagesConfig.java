package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Display names of the languages the lobby can offer, keyed by language code, in config order.
 */
public class LanguagesConfig {

    @SerializedName("languages")
    private Map<String, String> languages = new LinkedHashMap<>();

    public Map<String, String> getLanguages() {
        return languages;
    }
}
