/*
 * Client request with no payload that asks the gateway for its time; ServerTimeResponse carries
 * the answer.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class ServerTimeRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoServerTimeRequest.getId();

    public ServerTimeRequest() {
        super(ID);
    }
}
