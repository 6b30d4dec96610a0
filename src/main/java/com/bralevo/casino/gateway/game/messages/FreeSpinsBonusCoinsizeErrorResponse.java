/*
 * Error response type reusing the generic BaseError as its payload, so it differs from the other
 * BaseError responses here only in its ID.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;

public class FreeSpinsBonusCoinsizeErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnumCasino.CasinoFreeSpinsBonusCoinsizeErrorResponse.getId();

    public FreeSpinsBonusCoinsizeErrorResponse() {
        super(ID);
    }
}
