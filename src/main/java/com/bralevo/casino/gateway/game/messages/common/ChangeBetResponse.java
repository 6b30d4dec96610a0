/*
 * A response message whose payload is a ChangeBetInfo. Both constructors tag it with the
 * enum-derived ID, and the no-argument one passes no payload to DataResponseMessage.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.response.ChangeBetInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

@SuppressWarnings("unused")
public class ChangeBetResponse extends DataResponseMessage<ChangeBetInfo> {
    public static final int ID = MessagesEnumCasino.CasinoChangeBetResponse.getId();

    public ChangeBetResponse() {
        super(ID);
    }

    public ChangeBetResponse(ChangeBetInfo data) {
        super(ID, data);
    }
}
