package com.bralevo.unified.network.types.favorites;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

import java.util.List;

/**
 * Asks for the player's favourites of the given categories; answered with a
 * GetPlayerFavoritesResponse or a GetPlayerFavoritesErrorResponse.
 */
public class GetPlayerFavoritesRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_GetPlayerFavoritesRequest.getId();

    private List<String> categories;

    public GetPlayerFavoritesRequest() {
        super(ID);
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
