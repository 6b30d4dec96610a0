/*
 * A connector decorator that delegates connect, disconnect, resolver, event manager and state to
 * the wrapped connector, and uses write to choose between the real connection and an offline
 * server. Every request is first dispatched locally as an event. When offline, the offline
 * server's responses are then dispatched through the same event manager, as if they had arrived
 * from the network.
 */
package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;

import java.util.List;

public class OfflineSupportConnector implements IConnector {
    private final IConnector connector;
    /**
     * The flag starts false, so writes go to the wrapped connector until setOffline(true) is
     * called.
     */
    private boolean offline;
    private IOfflineServer offlineServer;
    
    public OfflineSupportConnector(IConnector connector) {
        this.connector = connector;
    }

    public boolean isOffline() { return offline; }
    public void setOffline(boolean value) { offline = value; }
    public void setOfflineServer(IOfflineServer offlineServer) { this.offlineServer = offlineServer; }

    @Override
    public void connect() {
        connector.connect();
    }

    @Override
    public void disconnect() {
        connector.disconnect();
    }

    @Override
    public <T extends RequestMessage> void write(T requestMessage) {
        // Local handlers see the request before it is sent or answered, in both online and offline
        // mode.
        connector.getEventManager().dispatchEvent(requestMessage);
        if (!offline) {
            connector.write(requestMessage);
        } else {
            // setOfflineServer must have been called before going offline. Responses are
            // dispatched in list order, and an empty list dispatches nothing.
            List<ResponseMessage> responses = offlineServer.onRequest(requestMessage);
            for (ResponseMessage responseMessage : responses) {
                connector.getEventManager().dispatchEvent(responseMessage);
            }
        }
    }

    @Override
    public ITypeResolver getResolver() {
        return connector.getResolver();
    }

    @Override
    public IEventManager getEventManager() {
        return connector.getEventManager();
    }

    @Override
    public State getState() {
        return connector.getState();
    }
}
