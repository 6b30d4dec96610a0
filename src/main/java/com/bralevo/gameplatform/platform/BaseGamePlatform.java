/*
 * Base for Platform implementations in which the UI hooks do nothing and the queries report false,
 * so subclasses override only what their host supports. The one real behavior is notifyGameExit,
 * which forwards the exiting game code to the lobby reached through the NCGamePlatform singleton.
 * The host Activity is stored for subclasses.
 */
package com.bralevo.gameplatform.platform;

import android.app.Activity;

import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;

public abstract class BaseGamePlatform implements Platform {

    /**
     * The base class itself never reads this; it is kept for subclasses.
     */
    protected final Activity activity;

    public BaseGamePlatform(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showActivityIndicatorView() {

    }

    @Override
    public void hideActivityIndicatorView() {

    }

    @Override
    public void setPlayingMode(boolean realMode) {

    }

    @Override
    public void setServerTimeEnabled(boolean enabled) {

    }

    /**
     * Platforms that do not override this report sound as off.
     */
    @Override
    public boolean isSoundEnabled() {
        return false;
    }

    /**
     * Subclasses that do not override this, BigGamePlatform among them, inherit this lobby
     * notification unchanged.
     */
    @Override
    public void notifyGameExit(final String gameCode) {
        NCGamePlatform.get().getLobby().onGameExit(gameCode);
    }

    @Override
    public void checkServerTimeOption() {

    }

    @Override
    public void showLoadingScreen() {

    }

    @Override
    public void hideLoadingScreen() {

    }

    @Override
    public boolean isLoadingScreenVisible() {
        // False because the base class has no loading screen to show.
        return false;
    }

    @Override
    public void setGameMenuVisible(Boolean visible) {

    }

    @Override
    public void setRegulationsPanelVisibility(Boolean visibility) {

    }

    @Override
    public void setGameMenuEnabled(Boolean enabled) {

    }

    @Override
    public void setBottomBarVisible(Boolean visible) {

    }

    @Override
    public void showQuickGameSwitch() {

    }

    @Override
    public void setLoadingScreenProgress(int progress) {

    }

    @Override
    public void setLoadingScreenGame(PlatformGameInfo gameInfo) {

    }

    @Override
    public void setBalance(final long balance) {

    }

    @Override
    public void setGameAdvisorVisible(boolean visible) {

    }

    @Override
    public void setInGameLobbyVisible(boolean visible) {

    }

    @Override
    public void setCloseGamePageButtonState(boolean visible) {

    }
}
