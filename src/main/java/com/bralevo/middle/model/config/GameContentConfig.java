/*
 * Holds the layout's game list and category list as Gson reads them; both start as empty lists, so
 * an absent key leaves an empty list rather than null.
 */
package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.Category;
import com.bralevo.unified.commons.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of the layout and the categories they are shown in.
 */
public class GameContentConfig {

    @SerializedName("games")
    private List<GameInfo> games = new ArrayList<>();

    @SerializedName("categories")
    private List<Category> categories = new ArrayList<>();

    public GameContentConfig() {
    }

    /**
     * Stores the given lists as they are, with no copy and no null check, so a null argument makes
     * the matching getter return null.
     */
    public GameContentConfig(List<GameInfo> games, List<Category> categories) {
        this.games = games;
        this.categories = categories;
    }

    public List<GameInfo> getGames() {
        return games;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
