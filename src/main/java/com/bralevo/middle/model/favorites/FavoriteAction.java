package com.bralevo.middle.model.favorites;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favorite change made on this device and not yet confirmed by the server, one per game.
 */
public class FavoriteAction extends RealmObject {

    @PrimaryKey
    private String gameId;

    private boolean isFavorite;

    public FavoriteAction() {
    }

    public FavoriteAction(String gameId, boolean isFavorite) {
        this.gameId = gameId;
        this.isFavorite = isFavorite;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
