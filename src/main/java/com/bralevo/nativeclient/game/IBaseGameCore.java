package com.bralevo.nativeclient.game;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.client.api.IService;

import java.util.Collections;
import java.util.List;

/**
 * Base of a game core: the gateway services whose message types the game needs registered before
 * it is built.
 */
public abstract class IBaseGameCore {

    /**
     * The gateway services the game talks to. None by default.
     */
    protected List<Class<? extends IService>> getNetworkServices() {
        return Collections.emptyList();
    }

    /**
     * Asking the network manager for a service registers that service's message types.
     */
    protected void loadNetworkClasses(INetworkManager networkManager) {
        for (Class<? extends IService> service : getNetworkServices()) {
            networkManager.getServiceImplementation(service);
        }
    }
}
