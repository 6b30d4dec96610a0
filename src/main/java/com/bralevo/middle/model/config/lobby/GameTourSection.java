package com.bralevo.middle.model.config.lobby;

import com.google.gson.annotations.SerializedName;

/**
 * A section that shows one game tour ("game_tour_view").
 */
public class GameTourSection extends Section {

    @SerializedName("string:game_tour_id")
    private String gameTourId;

    public String getGameTourId() {
        return gameTourId;
    }
}
