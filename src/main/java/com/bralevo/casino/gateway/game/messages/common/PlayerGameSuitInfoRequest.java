/*
 * Client request with no payload that asks for the player's game suite information; the message is
 * only its casino id.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class PlayerGameSuitInfoRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoPlayerGameSuitInfoRequest.getId();

    public PlayerGameSuitInfoRequest() {
        super(ID);
    }
}
