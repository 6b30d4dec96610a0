/*
 * A roulette error response for clearing bets, wrapping RouletteClearBetsError. Each constructor
 * supplies the enum-derived ID to DataResponseMessage, with the second also passing the error
 * payload.
 */
package com.bralevo.casino.gateway.game.messages.ro;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.ro.response.RouletteClearBetsError;
import com.bralevo.core.messages.api.DataResponseMessage;

public class RouletteClearBetsErrorResponse extends DataResponseMessage<RouletteClearBetsError> {
    public static final int ID = MessagesEnumCasino.CasinoRouletteClearBetsErrorResponse.getId();

    public RouletteClearBetsErrorResponse() {
        super(ID);
    }

    public RouletteClearBetsErrorResponse(RouletteClearBetsError info) {
        super(ID, info);
    }
}
