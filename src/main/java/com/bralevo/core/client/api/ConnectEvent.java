package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ResponseMessage;

/**
 * Fired by a connector once its socket is connected.
 */
public class ConnectEvent extends ResponseMessage {

    public static final int ID = 10543;

    public ConnectEvent() {
        super(ID);
    }

    @Override
    public String toString() {
        return "ConnectEvent";
    }
}
