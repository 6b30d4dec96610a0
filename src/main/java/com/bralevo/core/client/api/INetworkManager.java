/*
 * The client's entry point to the gateway: it supplies service implementations whose calls send
 * requests, registers handlers for incoming messages, and connects or disconnects. It can be set
 * offline, in which case an IOfflineServer answers requests locally.
 */
package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.IMessage;

public interface INetworkManager {

    <T extends IService> T getServiceImplementation(Class<T> serviceClass);

    <T extends IMessage> void registerEventHandler(IEventHandler<T> handler, Class<T> messageClass);

    <T extends IMessage> void clearMessageHandlers(Class<T> messageClass);

    <T extends IMessage> void dispatchEvent(T message);

    void connect();

    void disconnect();

    IConnector.State getState();

    boolean isOffline();

    void setOffline(boolean value);

    void setOfflineServer(IOfflineServer offlineServer);
}
