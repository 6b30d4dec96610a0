/*
 * Satisfies ComponentProvider without supplying any service: every getter returns null, so a
 * caller handed this provider gets null for each component and must check before dereferencing it.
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

/**
 * Holds no fields, so all instances behave the same and repeated calls keep returning null.
 */
public class SimpleComponentProvider implements ComponentProvider {

    @Override
    public CoreManager getCoreManager() {
        return null;
    }

    @Override
    public GameContext getGameContext() {
        return null;
    }

    @Override
    public GameConfig getGameConfig() {
        return null;
    }

    @Override
    public AbstractRegulation getRegulation() {
        return null;
    }

    @Override
    public IMessenger<String> getMessenger() {
        return null;
    }

    @Override
    public NCEventBus getNCEventBus() {
        return null;
    }

    @Override
    public EventBus getEventBus() {
        return null;
    }

    @Override
    public NCNetworkManager getNetworkManager() {
        return null;
    }

    @Override
    public MenuBonusNotificationInterface getBonusNotificatonController() {
        return null;
    }

    @Override
    public GameStateController getGameStateController() {
        return null;
    }
}
