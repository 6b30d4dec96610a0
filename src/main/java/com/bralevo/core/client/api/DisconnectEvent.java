package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Fired by a connector when its socket is closed or lost.
 */
public class DisconnectEvent extends ResponseMessage {

    public static final int ID = 10544;

    public DisconnectEvent() {
        super(ID);
    }

    @Override
    public String toString() {
        return "DisconnectEvent";
    }
}
