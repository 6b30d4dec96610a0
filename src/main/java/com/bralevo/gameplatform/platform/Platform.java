package com.bralevo.gameplatform.platform;

import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;

/**
 * The screen around a running native game: activity indicator, loading screen, game menu, bottom
 * bar, balance and the menu entries the game can switch on or off.
 */
public interface Platform {

    void showActivityIndicatorView();

    void hideActivityIndicatorView();

    void setPlayingMode(boolean realMode);

    void setServerTimeEnabled(boolean enabled);

    boolean isSoundEnabled();

    /**
     * Tells the lobby that the game with this code was closed.
     */
    void notifyGameExit(String gameCode);

    void checkServerTimeOption();

    void showLoadingScreen();

    void hideLoadingScreen();

    boolean isLoadingScreenVisible();

    void setGameMenuVisible(Boolean visible);

    void setRegulationsPanelVisibility(Boolean visibility);

    void setGameMenuEnabled(Boolean enabled);

    void setBottomBarVisible(Boolean visible);

    void showQuickGameSwitch();

    void setLoadingScreenProgress(int progress);

    void setLoadingScreenGame(PlatformGameInfo gameInfo);

    /**
     * Balance in cents.
     */
    void setBalance(long balance);

    void setGameAdvisorVisible(boolean visible);

    void setInGameLobbyVisible(boolean visible);

    void setCloseGamePageButtonState(boolean visible);

    MenuBonusNotificationInterface getBonusNotificationController();
}
