/*
 * Receives each deserialized message, or the throwable that stopped one, from a SocketWorker.
 */
package com.bralevo.core.client.socket;

public interface IEventDispatcherCallback {

    void messageReceived(Object message);

    void onThrowabe(Throwable t);
}
