/*
 * Forwards the platform's game events to the static game context of the commons version the core
 * was last switched to. switchCore records the version and passes it to the shared CoreHelper; the
 * inner ContextGameEvents reads the recorded version on every call and picks the commons 3.2 or
 * 4.0 context from it. Until the first switch the version is null and every event is dropped. With
 * a version other than these two, balance, login, mode and reset events are dropped as well, while
 * mute still goes to the helper.
 */
package com.bralevo.gameplatform.core;

import com.bralevo.gameplatform.CoreManager;
import com.bralevo.nativeclient.context.helper.CoreHelper;
import com.bralevo.nativeclient.context.helper.CoreVersion;
import com.bralevo.nativeclient.context.helper.ICoreHelper;
import com.bralevo.nativeclient.games.event.GameMode;

/**
 * Core manager of the primary game. The game events go to the context of the commons version the
 * core was switched to (commons 3.2 or 4.0); before the first switch they go nowhere.
 */
public class PrimaryCoreManagerImpl implements CoreManager {

    private final CoreHelper coreHelper = new CoreHelper();
    private final GameEvents gameEvents = new ContextGameEvents();

    /**
     * Volatile, so a switch made on one thread is seen by events sent from another; each event
     * reads it afresh rather than caching it.
     */
    private volatile CoreVersion coreVersion;

    @Override
    public void switchCore(CoreVersion coreVersion) {
        // The version is stored before the helper switches, so an event raised while the switch
        // runs is already routed to the new version's context.
        this.coreVersion = coreVersion;
        coreHelper.switchCore(coreVersion);
    }

    @Override
    public ICoreHelper getCoreHelper() {
        return coreHelper;
    }

    @Override
    public GameEvents getGameEvents() {
        return gameEvents;
    }

    private class ContextGameEvents implements GameEvents {

        @Override
        public void muteSound(boolean mute) {
            // Mute goes through the helper rather than a GameContext, so it needs only that some
            // switch has happened, not a particular version.
            if (coreVersion != null) {
                coreHelper.mute(mute);
            }
        }

        @Override
        public void setGameBalance(long balance) {
            // The balance is passed on unchanged, still in cents.
            if (coreVersion == CoreVersion.CORE20_COMMONS32) {
                com.bralevo.ngm.games.common.core.context.GameContext.setBalance(balance);
            } else if (coreVersion == CoreVersion.CORE20_COMMONS40) {
                com.bralevo.ngm.games.common4.core.context.GameContext.setBalance(balance);
            }
        }

        @Override
        public void setCasinoLoggedIn(boolean loggedIn) {
            if (coreVersion == CoreVersion.CORE20_COMMONS32) {
                com.bralevo.ngm.games.common.core.context.GameContext.setCasinoLoggedIn(loggedIn);
            } else if (coreVersion == CoreVersion.CORE20_COMMONS40) {
                com.bralevo.ngm.games.common4.core.context.GameContext.setCasinoLoggedIn(loggedIn);
            }
        }

        /**
         * DEMO is the games' play for fun.
         */
        @Override
        public void switchGameMode(GameMode gameMode) {
            // Any mode other than REAL maps to FOR_FUN in both commons versions.
            boolean real = gameMode == GameMode.REAL;
            if (coreVersion == CoreVersion.CORE20_COMMONS32) {
                com.bralevo.ngm.games.common.core.context.GameContext.setGameMode(real
                        ? com.bralevo.ngm.games.common.core.model.GameMode.REAL
                        : com.bralevo.ngm.games.common.core.model.GameMode.FOR_FUN);
            } else if (coreVersion == CoreVersion.CORE20_COMMONS40) {
                com.bralevo.ngm.games.common4.core.context.GameContext.setGameMode(real
                        ? com.bralevo.ngm.games.common4.core.model.GameMode.REAL
                        : com.bralevo.ngm.games.common4.core.model.GameMode.FOR_FUN);
            }
        }

        @Override
        public void resetGame() {
            if (coreVersion == CoreVersion.CORE20_COMMONS32) {
                com.bralevo.ngm.games.common.core.context.GameContext.reset();
            } else if (coreVersion == CoreVersion.CORE20_COMMONS40) {
                com.bralevo.ngm.games.common4.core.context.GameContext.reset();
            }
        }
    }
}
