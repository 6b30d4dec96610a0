package com.bralevo.gateway.api.messages;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Sent by the gateway before it drops a connection because the player has too many open.
 */
public class NoMoreConnectionsNotification extends ResponseMessage {

    public static final int ID = 13;

    public NoMoreConnectionsNotification() {
        super(ID);
    }
}
