/*
 * Error response type with a generic BaseError payload; its enum-derived ID alone separates it
 * from the other BaseError responses in this package.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;

public class WaitingMessagesErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnumCasino.CasinoWaitingMessagesErrorResponse.getId();

    public WaitingMessagesErrorResponse() {
        super(ID);
    }
}
