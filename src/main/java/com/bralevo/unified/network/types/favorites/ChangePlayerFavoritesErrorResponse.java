/*
 * Error reply to a favourites change. It carries a BaseError as its data and passes the ID taken
 * from MessagesEnum to its base constructor.
 */
package com.bralevo.unified.network.types.favorites;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class ChangePlayerFavoritesErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_ChangePlayerFavoritesErrorResponse.getId();

    public ChangePlayerFavoritesErrorResponse() {
        super(ID);
    }
}
