/*
 * Response message type whose payload is an ItalyGameModeInfo; the constructor passes only the
 * enum-derived ID to DataResponseMessage.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.ItalyGameModeInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class ItalyGameModeResponse extends DataResponseMessage<ItalyGameModeInfo> {
    public static final int ID = MessagesEnumCasino.CasinoItalyGameModeResponse.getId();

    public ItalyGameModeResponse() {
        super(ID);
    }
}
