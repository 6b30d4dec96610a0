/*
 * Request message with no fields. Because it extends RequestMessage directly, it carries no window
 * id, unlike AbstractGameRequest subclasses.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class SubscribeJackpotUpdatesRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoSubscribeJackpotUpdatesRequest.getId();

    public SubscribeJackpotUpdatesRequest() {
        super(ID);
    }
}
