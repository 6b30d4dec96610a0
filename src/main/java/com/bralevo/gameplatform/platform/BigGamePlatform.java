/*
 * Routes the Platform calls to a GameUiFragment, mostly as one-line delegations to the fragment
 * method of matching meaning. The fragment therefore owns all the UI state: loading screen and its
 * progress, menus, bars, balance and activity indicator. The base class still supplies the
 * Activity reference and notifyGameExit. Sound status is the exception: it comes from the lobby
 * through the NCGamePlatform singleton rather than from the fragment. The fragment is fixed at
 * construction and must be non-null, since no method checks it before calling through.
 */
package com.bralevo.gameplatform.platform;

import android.app.Activity;

import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.nativeui.GameUiFragment;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;

public class BigGamePlatform extends BaseGamePlatform {

    /**
     * Receives every UI call. The platform stores no visibility or progress state of its own, so
     * queries such as isLoadingScreenVisible are answered by the fragment.
     */
    private final GameUiFragment fragment;

    public BigGamePlatform(Activity activity, GameUiFragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void showActivityIndicatorView() {
        fragment.showActivityIndicator();
    }

    @Override
    public void hideActivityIndicatorView() {
        fragment.hideActivityIndicator();
    }

    @Override
    public void setPlayingMode(boolean realMode) {
        fragment.setPlayingMode(realMode);
    }

    @Override
    public void setServerTimeEnabled(boolean enabled) {
        fragment.setServerTimeEnabled(enabled);
    }

    @Override
    public void checkServerTimeOption() {
        fragment.checkServerTimeOption();
    }

    @Override
    public void showLoadingScreen() {
        fragment.showLoadingScreen();
    }

    @Override
    public void hideLoadingScreen() {
        fragment.hideLoadingScreen();
    }

    @Override
    public boolean isLoadingScreenVisible() {
        return fragment.isLoadingScreenVisible();
    }

    @Override
    public void setGameMenuVisible(Boolean visible) {
        fragment.setGameMenuVisible(visible);
    }

    @Override
    public void setRegulationsPanelVisibility(Boolean visibility) {
        fragment.setRegulationsPanelVisibility(visibility);
    }

    @Override
    public void setGameMenuEnabled(Boolean enabled) {
        fragment.setGameMenuEnabled(enabled);
    }

    @Override
    public void setBottomBarVisible(Boolean visible) {
        fragment.setBottomBarVisible(visible);
    }

    @Override
    public void showQuickGameSwitch() {
        fragment.showQuickGameSwitch();
    }

    @Override
    public void setLoadingScreenProgress(int progress) {
        fragment.setLoadingScreenProgress(progress);
    }

    @Override
    public void setLoadingScreenGame(PlatformGameInfo gameInfo) {
        fragment.setLoadingScreenGame(gameInfo);
    }

    @Override
    public void setBalance(final long balance) {
        fragment.setBalance(balance);
    }

    @Override
    public void setGameAdvisorVisible(boolean visible) {
        fragment.setGameAdvisorVisible(visible);
    }

    @Override
    public void setInGameLobbyVisible(boolean visible) {
        fragment.setInGameLobbyVisible(visible);
    }

    /**
     * Returns the fragment's own menu bonus notification controller, so callers act directly on
     * the fragment's menu.
     */
    @Override
    public MenuBonusNotificationInterface getBonusNotificationController() {
        return fragment.getMenuBonusNotificationInterface();
    }

    @Override
    public void setCloseGamePageButtonState(boolean visible) {
        fragment.setCloseGamePageButtonState(visible);
    }

    @Override
    public boolean isSoundEnabled() {
        // Unlike the other overrides, this asks the lobby, so the answer reflects the lobby's
        // sound setting rather than anything held by the fragment.
        return NCGamePlatform.get().getLobby().isSoundEnabled();
    }
}
