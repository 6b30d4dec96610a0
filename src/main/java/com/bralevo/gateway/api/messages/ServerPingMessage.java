package com.bralevo.gateway.api.messages;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * The gateway's keep-alive ping; the client answers it with a PongMessage.
 */
public class ServerPingMessage extends ResponseMessage {

    public static final int ID = 10;

    public ServerPingMessage() {
        super(ID);
    }
}
