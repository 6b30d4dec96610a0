/*
 * Request message naming which kinds of waiting messages to fetch as a list of type strings; the
 * setter keeps the caller's list rather than a copy.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;
import java.util.List;

public class WaitingMessagesRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoWaitingMessagesRequest.getId();

    private List<String> messageTypes;

    public WaitingMessagesRequest() {
        super(ID);
    }

    public void setMessageTypes(List<String> messageTypes) {
        this.messageTypes = messageTypes;
    }
}
