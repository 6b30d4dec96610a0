package com.bralevo.ngm.messenger.api;

/**
 * Channel from the running game to another application, named by appId ("parent" is the
 * platform that hosts the game).
 */
public interface IRemoteMessenger<T> {

    /**
     * The callback may be null when no answer is expected.
     */
    void sendRequest(String appId, T request, IMessageCallback<T> callback);
}
