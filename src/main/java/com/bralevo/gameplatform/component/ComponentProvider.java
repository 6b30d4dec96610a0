/*
 * Declares the shared services that game controllers fetch from one provider instead of holding
 * their own references. These cover the game context and config, the active regulation, a string
 * messenger, the network manager and the bonus notification and game state controllers.
 */
package com.bralevo.gameplatform.component;

import com.bralevo.gameplatform.CoreManager;
import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.GameStateController;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.nativeclient.event.NCEventBus;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.network.NCNetworkManager;

import de.greenrobot.event.EventBus;

public interface ComponentProvider {
    CoreManager getCoreManager();

    GameContext getGameContext();

    GameConfig getGameConfig();

    AbstractRegulation getRegulation();

    IMessenger<String> getMessenger();

    NCEventBus getNCEventBus();

    /**
     * A second bus beside getNCEventBus; FreeSpinsBonusController registers on this one and posts
     * its menu updates here.
     */
    EventBus getEventBus();

    NCNetworkManager getNetworkManager();

    MenuBonusNotificationInterface getBonusNotificatonController();

    GameStateController getGameStateController();
}
