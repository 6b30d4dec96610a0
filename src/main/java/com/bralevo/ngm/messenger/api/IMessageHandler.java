package com.bralevo.ngm.messenger.api;

/**
 * Handles the requests that arrive through an IMessenger. The callback may be null when the
 * sender expects no answer.
 */
public interface IMessageHandler<T> {

    void handle(T message, IMessageCallback<T> callback);
}
