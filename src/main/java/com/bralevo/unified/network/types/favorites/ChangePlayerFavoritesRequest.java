package com.bralevo.unified.network.types.favorites;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

import java.util.List;

/**
 * Adds games to the player's favourites or removes them (action "add" or "remove"); answered with a
 * ChangePlayerFavoritesResponse or a ChangePlayerFavoritesErrorResponse.
 */
public class ChangePlayerFavoritesRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_ChangePlayerFavoritesRequest.getId();

    private String action;
    private List<String> games;

    public ChangePlayerFavoritesRequest() {
        super(ID);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setGames(List<String> games) {
        this.games = games;
    }
}
