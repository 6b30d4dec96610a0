package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories offered by the in-game lobby, by category id in display order. Empty when the
 * layout has no in-game lobby config.
 */
public class InGameLobbyConfig {

    @SerializedName("categories")
    private List<String> categories = new ArrayList<>();

    public List<String> getCategories() {
        return categories;
    }
}
