/*
 * Data of a favourites reply. The list is never set in the shown code, so it is null until the
 * message data is filled in.
 */
package com.bralevo.unified.network.types.favorites;

import java.io.Serializable;
import java.util.List;

/**
 * The game ids of the player's favourites.
 */
public class GetPlayerFavoritesInfo implements Serializable {

    private List<String> favoriteGames;

    public List<String> getFavoriteGames() {
        return favoriteGames;
    }

    @Override
    public String toString() {
        return "GetPlayerFavoritesInfo [favoriteGames=" + favoriteGames + "]";
    }
}
