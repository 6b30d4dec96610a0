/*
 * Bundles a game's local messenger, remote messenger and platform request handler into one
 * IGameMessengerProvider. All three are set once in the constructor, and each getter returns its
 * own field, so all callers of one provider share the same instances.
 */
package com.bralevo.gameplatform.context;

import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;

public class GameMessengerProvider implements IGameMessengerProvider {

    private final IMessenger<String> messenger;
    private final IRemoteMessenger<String> remoteMessenger;
    private final IPlatformRequestHandler platformRequestHandler;

    /**
     * Arguments are not checked; a null given here comes back as null from the matching getter.
     */
    public GameMessengerProvider(IMessenger<String> messenger,
                                 IRemoteMessenger<String> remoteMessenger,
                                 IPlatformRequestHandler platformRequestHandler) {
        this.messenger = messenger;
        this.remoteMessenger = remoteMessenger;
        this.platformRequestHandler = platformRequestHandler;
    }

    @Override
    public IMessenger<String> getMessenger() {
        return messenger;
    }

    @Override
    public IRemoteMessenger<String> getRemoteMessenger() {
        return remoteMessenger;
    }

    @Override
    public IPlatformRequestHandler getPlatformRequestHandler() {
        return platformRequestHandler;
    }
}
