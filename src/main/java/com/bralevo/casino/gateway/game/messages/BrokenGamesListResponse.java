/*
 * Response message type typed to a BrokenGamesListInfo payload, with its ID read from the casino
 * message enum at class initialisation.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.BrokenGamesListInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class BrokenGamesListResponse extends DataResponseMessage<BrokenGamesListInfo> {
    public static final int ID = MessagesEnumCasino.CasinoBrokenGamesListResponse.getId();

    public BrokenGamesListResponse() {
        super(ID);
    }
}
