package com.bralevo.ngm.messenger.api;

/**
 * Channel from the platform to the running game. The game registers the handler that receives
 * the requests; a null handler detaches it.
 */
public interface IMessenger<T> {

    void initHandler(IMessageHandler<T> handler);

    /**
     * The callback may be null when no answer is expected.
     */
    void request(T message, IMessageCallback<T> callback);
}
