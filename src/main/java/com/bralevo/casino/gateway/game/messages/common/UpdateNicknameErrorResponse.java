/*
 * Error reply to an UpdateNicknameRequest, with a BaseError as its data; handlers tell it apart
 * from UpdateNicknameResponse by its separate casino id.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;

public class UpdateNicknameErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnumCasino.CasinoUpdateNicknameErrorResponse.getId();

    public UpdateNicknameErrorResponse() {
        super(ID);
    }
}
