/*
 * Delivers messages to handlers registered by message class; handlers can be removed all at once
 * for a class or one at a time.
 */
package com.bralevo.core.client.api;

import com.bralevo.core.messages.api.IMessage;

public interface IEventManager {

    <R extends IMessage> void dispatchEvent(R message);

    <R extends IMessage> void registerEventHandler(IEventHandler<R> handler, Class<R> messageClass);

    <R extends IMessage> void clearEventHandlers(Class<R> messageClass);

    <R extends IMessage> void clearEventHandler(Class<R> messageClass, IEventHandler<R> handler);
}
