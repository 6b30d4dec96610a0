/*
 * Success reply to a favourites request. Its data is a GetPlayerFavoritesInfo, and its ID comes
 * from MessagesEnum.
 */
package com.bralevo.unified.network.types.favorites;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetPlayerFavoritesResponse extends DataResponseMessage<GetPlayerFavoritesInfo> {
    public static final int ID = MessagesEnum.UMSGW_GetPlayerFavoritesResponse.getId();

    public GetPlayerFavoritesResponse() {
        super(ID);
    }
}
