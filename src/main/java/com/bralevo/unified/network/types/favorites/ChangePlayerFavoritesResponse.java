/*
 * Success reply to a favourites change. Its data is the ChangePlayerFavoritesInfo status, and its
 * ID comes from MessagesEnum.
 */
package com.bralevo.unified.network.types.favorites;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class ChangePlayerFavoritesResponse extends DataResponseMessage<ChangePlayerFavoritesInfo> {
    public static final int ID = MessagesEnum.UMSGW_ChangePlayerFavoritesResponse.getId();

    public ChangePlayerFavoritesResponse() {
        super(ID);
    }
}
