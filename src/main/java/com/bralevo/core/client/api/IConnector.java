package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.core.messages.api.RequestMessage;

/**
 * One connection to the gateway. Whatever arrives, and every failure, reaches the event manager
 * as a message.
 */
public interface IConnector {

    enum State {
        CONNECTED,
        DISCONNECTED
    }

    void connect();

    void disconnect();

    <T extends RequestMessage> void write(T requestMessage);

    ITypeResolver getResolver();

    IEventManager getEventManager();

    State getState();
}
