package com.bralevo.middle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A game category of the game content config. Level 1 categories are the top level. The games are
 * game ids, filled in from the games that name this category.
 */
public class Category {

    @SerializedName("category_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("level")
    private int level = 1;

    @SerializedName("games")
    private List<String> games = new ArrayList<>();

    private Category() {
    }

    public Category(String id, String name, int level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public List<String> getGames() {
        return games;
    }

    public void setGames(List<String> games) {
        this.games = games;
    }

    @Override
    public String toString() {
        return id;
    }
}
