package com.bralevo.gateway.api.messages;

import com.bralevo.core.messages.api.RequestMessage;

/**
 * The client's answer to a ServerPingMessage.
 */
public class PongMessage extends RequestMessage {

    public static final int ID = 12;

    public PongMessage() {
        super(ID);
    }
}
