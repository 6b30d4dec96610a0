/*
 * Abstract factory for a game built on playn. The two final createGame methods fix the order:
 * network classes are loaded through the network manager first, then the subclass's getGame builds
 * the Game.
 */
package com.bralevo.nativeclient.game;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;
import com.bralevo.ngm.uicore.platform.GameClient;

import playn.core.Game;

public abstract class IGameCore extends IBaseGameCore {

    public final Game createGame(GameClient gameClient, IMessenger<String> messenger,
                                 IRemoteMessenger<String> messengerStub, INetworkManager networkManager){
        // Runs before getGame so the game is built only after its network classes are in place.
        loadNetworkClasses(networkManager);
        return getGame(gameClient, messenger, messengerStub);
    }

    public final Game createGame(GameClient gameClient, IMessenger<String> messenger,
                                 IRemoteMessenger<String> messengerStub, INetworkManager networkManager, Boolean isPlayMode){
        loadNetworkClasses(networkManager);
        // The Boolean is boxed and passed through unchanged, so a null play-mode flag reaches the
        // subclass as null.
        return getGame(gameClient, messenger, messengerStub, isPlayMode);
    }

    /**
     * Public, so callers can also build a game directly and skip the network loading that
     * createGame performs.
     */
    public abstract Game getGame(GameClient gameClient, IMessenger<String> messenger, IRemoteMessenger<String> messengerStub);

    protected abstract Game getGame(GameClient gameClient, IMessenger<String> messenger, IRemoteMessenger<String> messengerStub, Boolean isPlayMode);

}
