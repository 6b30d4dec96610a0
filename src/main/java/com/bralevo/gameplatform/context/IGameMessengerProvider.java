package com.bralevo.gameplatform.context;

import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;

/**
 * The channels between the platform and the running game: requests to the game, requests from
 * the game and listeners for them.
 */
public interface IGameMessengerProvider {

    /**
     * Sends requests to the game.
     */
    IMessenger<String> getMessenger();

    /**
     * The channel the game sends its requests to.
     */
    IRemoteMessenger<String> getRemoteMessenger();

    IPlatformRequestHandler getPlatformRequestHandler();
}
