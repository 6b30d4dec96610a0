/*
 * A roulette response reporting a removed coin, with RouletteRemoveCoinInfo as its payload. ID is
 * taken from the casino message enum, and the two constructors build the message either without
 * data or with it.
 */
package com.bralevo.casino.gateway.game.messages.ro;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.ro.response.RouletteRemoveCoinInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

@SuppressWarnings("unused")
public class RouletteRemoveCoinResponse extends DataResponseMessage<RouletteRemoveCoinInfo> {
    public static final int ID = MessagesEnumCasino.CasinoRouletteRemoveCoinResponse.getId();

    public RouletteRemoveCoinResponse() {
        super(ID);
    }

    public RouletteRemoveCoinResponse(RouletteRemoveCoinInfo data) {
        super(ID, data);
    }
}
