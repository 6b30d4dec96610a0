/*
 * Response message type typed to a FreeSpinsBonusCoinsizeInfo payload; the constructor sets only
 * the message ID read from the casino enum.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.FreeSpinsBonusCoinsizeInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class FreeSpinsBonusCoinsizeResponse extends DataResponseMessage<FreeSpinsBonusCoinsizeInfo> {
    public static final int ID = MessagesEnumCasino.CasinoFreeSpinsBonusCoinsizeResponse.getId();

    public FreeSpinsBonusCoinsizeResponse() {
        super(ID);
    }
}
