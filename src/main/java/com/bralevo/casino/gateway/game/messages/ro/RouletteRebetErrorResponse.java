/*
 * A roulette error response for rebet that carries a RouletteRebetError payload. The static ID
 * comes from the casino message enum and is passed to DataResponseMessage by both constructors.
 */
package com.bralevo.casino.gateway.game.messages.ro;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.ro.response.RouletteRebetError;
import com.bralevo.core.messages.api.DataResponseMessage;

public class RouletteRebetErrorResponse extends DataResponseMessage<RouletteRebetError> {
    public static final int ID = MessagesEnumCasino.CasinoRouletteRebetErrorResponse.getId();

    public RouletteRebetErrorResponse() {
        super(ID);
    }

    public RouletteRebetErrorResponse(RouletteRebetError info) {
        super(ID, info);
    }

}
