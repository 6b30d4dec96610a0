/*
 * Response message type with an ExtendedGameAdvisorInfo payload. Its ID comes from the casino
 * message enum and is fixed when the class initialises.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.ExtendedGameAdvisorInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class ExtendedGameAdvisorResponse extends DataResponseMessage<ExtendedGameAdvisorInfo> {
    public static final int ID = MessagesEnumCasino.CasinoExtendedGameAdvisorResponse.getId();

    public ExtendedGameAdvisorResponse() {
        super(ID);
    }
}
