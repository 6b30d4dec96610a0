/*
 * Request with no fields of its own; extending AbstractGameRequest gives it the window id and the
 * IGameRequest type.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

public class FreeSpinsBonusCoinsizeRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoFreeSpinsBonusCoinsizeRequest.getId();

    public FreeSpinsBonusCoinsizeRequest() {
        super(ID);
    }
}
