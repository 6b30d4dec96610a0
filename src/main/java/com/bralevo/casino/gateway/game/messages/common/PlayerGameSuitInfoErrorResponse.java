/*
 * An error response for the player game suit info query, holding a PlayerGameSuitInfoError
 * payload. Its constructors differ only in whether a payload is handed to DataResponseMessage with
 * the enum id.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.error.PlayerGameSuitInfoError;
import com.bralevo.core.messages.api.DataResponseMessage;

public class PlayerGameSuitInfoErrorResponse extends DataResponseMessage<PlayerGameSuitInfoError> {
    public static final int ID = MessagesEnumCasino.CasinoPlayerGameSuitInfoErrorResponse.getId();

    public PlayerGameSuitInfoErrorResponse() {
        super(ID);
    }

    public PlayerGameSuitInfoErrorResponse(PlayerGameSuitInfoError data) {
        super(ID, data);
    }
}
