package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Fired by a connector when its socket is closed or lost.
 */
public class DisconnectEvent extends ResponseMessage {

    public DisconnectEvent() {
        super(10544);
    }

    @Override
    public String toString() {
        return "DisconnectEvent";
    }
}
