package com.bralevo.ngm.games.common.core.context;

import com.bralevo.core.client.api.INetworkManager;

/**
 * The network manager the game sends its requests through, set by the host before the game is
 * built.
 */
public final class Network {

    private static volatile INetworkManager manager;

    private Network() {
    }

    public static INetworkManager getManager() {
        return manager;
    }

    public static void setManager(INetworkManager networkManager) {
        manager = networkManager;
    }
}
