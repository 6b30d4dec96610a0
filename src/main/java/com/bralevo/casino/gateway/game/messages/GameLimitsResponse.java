package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.GameLimitsInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

/**
 * Sent by the gateway with the coin sizes of a game group once a real-money game session starts.
 */
public class GameLimitsResponse extends DataResponseMessage<GameLimitsInfo> {
    public static final int ID = MessagesEnumCasino.CasinoGameLimitsResponse.getId();

    public GameLimitsResponse() {
        super(ID);
    }
}
