/*
 * Response message type whose payload is a BonusDetailsInfo; the constructor only fixes the
 * message ID taken from the casino enum.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.BonusDetailsInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class BonusDetailResponse extends DataResponseMessage<BonusDetailsInfo> {
    public static final int ID = MessagesEnumCasino.CasinoBonusDetailResponse.getId();

    public BonusDetailResponse() {
        super(ID);
    }
}
