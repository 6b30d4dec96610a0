package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.game.GameTourModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The game tours of the layout. Empty when the layout has no game tour config.
 */
public class GameTourConfig {

    @SerializedName("game_tours")
    private List<GameTourModel> gameTours = new ArrayList<>();

    /**
     * Null when no tour has this id.
     */
    public GameTourModel getGameTour(String id) {
        for (GameTourModel gameTour : gameTours) {
            if (gameTour.getId() != null && gameTour.getId().equals(id)) {
                return gameTour;
            }
        }
        return null;
    }
}
