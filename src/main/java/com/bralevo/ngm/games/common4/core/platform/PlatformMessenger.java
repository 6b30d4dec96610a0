package com.bralevo.ngm.games.common4.core.platform;

import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;

/**
 * Messenger between a commons 4 game and the platform that hosts it: requests from the platform
 * arrive through the messenger, the game's requests go out through the remote messenger. The
 * game's calls are those of IPlatformMessenger, answered as its Stub answers them.
 */
public class PlatformMessenger extends IPlatformMessenger.Stub {

    private final IMessenger<String> messenger;
    private final IRemoteMessenger<String> remoteMessenger;

    public PlatformMessenger(IMessenger<String> messenger, IRemoteMessenger<String> remoteMessenger) {
        this.messenger = messenger;
        this.remoteMessenger = remoteMessenger;
    }
}
