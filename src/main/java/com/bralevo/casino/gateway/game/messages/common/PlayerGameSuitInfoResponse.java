/*
 * A success response carrying PlayerGameSuitInfo. It has a distinct enum id from its error
 * counterpart, and it can be built empty or with its payload through DataResponseMessage.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.response.PlayerGameSuitInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class PlayerGameSuitInfoResponse extends DataResponseMessage<PlayerGameSuitInfo> {
    public static final int ID = MessagesEnumCasino.CasinoPlayerGameSuitInfoResponse.getId();

    public PlayerGameSuitInfoResponse() {
        super(ID);
    }

    public PlayerGameSuitInfoResponse(PlayerGameSuitInfo data) {
        super(ID, data);
    }
}
