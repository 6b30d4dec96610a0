package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Fired by a connector once its socket is connected.
 */
public class ConnectEvent extends ResponseMessage {

    public ConnectEvent() {
        super(10543);
    }

    @Override
    public String toString() {
        return "ConnectEvent";
    }
}
