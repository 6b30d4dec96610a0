package com.bralevo.gateway.api.messages;

import com.bralevo.core.messages.api.RequestMessage;

/**
 * The client's keep-alive ping, sent when the gateway has been silent for a while.
 */
public class PingMessage extends RequestMessage {

    public static final int ID = 11;

    public PingMessage() {
        super(ID);
    }
}
