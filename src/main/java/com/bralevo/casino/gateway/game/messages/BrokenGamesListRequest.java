/*
 * Request message with no fields of its own, distinguished from others only by its enum-derived
 * ID.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class BrokenGamesListRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoBrokenGamesListRequest.getId();

    public BrokenGamesListRequest() {
        super(ID);
    }
}
