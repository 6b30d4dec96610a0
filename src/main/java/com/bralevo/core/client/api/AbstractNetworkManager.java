/*
 * A network manager base that wraps the given connector in an OfflineSupportConnector and forwards
 * connection, state, offline and event calls to that wrapper or its event manager. Subclasses
 * supply the service factory, which is built once from the wrapper, so the services it creates get
 * the offline-aware connector rather than the raw one.
 */
package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.IMessage;

abstract public class AbstractNetworkManager implements INetworkManager {
    private final OfflineSupportConnector connector;
    private final IServiceFactory serviceFactory;

    public AbstractNetworkManager(IConnector connector) {
        this.connector = new OfflineSupportConnector(connector);
        // This abstract method is called from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized. It should rely only on the connector
        // argument it receives.
        this.serviceFactory = createServiceFactory(this.connector);
    }

    @Override
    public <T extends IService> T getServiceImplementation(Class<T> serviceClass) {
        return serviceFactory.getServiceImplementation(serviceClass);
    }

    @Override
    public <T extends IMessage> void registerEventHandler(IEventHandler<T> handler, Class<T> messageClass) {
        connector.getEventManager().registerEventHandler(handler, messageClass);
    }

    @Override
    public <T extends IMessage> void clearMessageHandlers(Class<T> messageClass) {
        connector.getEventManager().clearEventHandlers(messageClass);
    }

    @Override
    public <T extends IMessage> void dispatchEvent(final T message) {
        // The event is dispatched locally to registered handlers through the event manager, and
        // nothing is written over the connector.
        connector.getEventManager().dispatchEvent(message);
    }

    @Override
    public void connect() {
        connector.connect();
    }
    
    @Override
    public void disconnect() {
        connector.disconnect();
    }

    @Override
    public IConnector.State getState() {
        return connector.getState();
    }

    @Override
    public boolean isOffline() {
        return connector.isOffline();
    }

    @Override
    public void setOffline(boolean value) {
        this.connector.setOffline(value);
    }

    @Override
    public void setOfflineServer(IOfflineServer offlineServer) {
        this.connector.setOfflineServer(offlineServer);
    }

    abstract protected IServiceFactory createServiceFactory(IConnector connector);
}
