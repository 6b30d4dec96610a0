package com.bralevo.ngm.uicore.platform;

import com.bralevo.ngm.uicore.platform.services.ServiceProvider;

/**
 * The host that runs a game, as the game sees it.
 */
public interface GameClient {

    ServiceProvider getServiceProvider();

    /**
     * True when the game's assets are read from getExternalAssetsBaseDir() rather than from the
     * application.
     */
    boolean useExternalAssets();

    /**
     * Ends with "/".
     */
    String getExternalAssetsBaseDir();
}
