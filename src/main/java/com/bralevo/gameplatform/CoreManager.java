package com.bralevo.gameplatform;

import com.bralevo.gameplatform.core.GameEvents;
import com.bralevo.nativeclient.context.helper.CoreVersion;
import com.bralevo.nativeclient.context.helper.ICoreHelper;

/**
 * Access to the game engine core of the running game, for the core version it was switched to.
 */
public interface CoreManager {

    void switchCore(CoreVersion coreVersion);

    ICoreHelper getCoreHelper();

    GameEvents getGameEvents();
}
