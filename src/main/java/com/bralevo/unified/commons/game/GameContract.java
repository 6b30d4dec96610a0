/*
 * Declares the contract between parts of the game screen. A Navigator opens a game, or the info
 * for a game, by id. A View reports whether the game is busy and receives lifecycle, alert,
 * advisor, resize and switching callbacks.
 */
package com.bralevo.unified.commons.game;

import android.content.Intent;
import android.os.Bundle;

import com.bralevo.unified.commons.IWindowSessionManager;

import rx.Observable;

public interface GameContract {

    interface Navigator {
        void openGameInfo(String gameId);
        void goToGame(String gameId);
    }

    /**
     * Also receives bonus callbacks through the inherited listener interface.
     */
    interface View extends IWindowSessionManager.BonusListener {
        /**
         * Busy state as an RxJava 1 stream, alongside the synchronous isGameNotBusy check.
         */
        Observable<Boolean> getGameBusy();

        boolean isGameNotBusy();

        boolean isGpasGame();

        void onFinishing();

        void onLoggedIn();

        void onReconnected();

        void onClose();

        void onGameAdvisorResult(int result, Intent data, boolean isAdvisorClosed);

        void onBackPressed();

        void onResize(boolean isTouchesEnabled);

        void setLoadingView(boolean isVisible);

        void onAlertButtonClicked(int id, int type, Bundle args);

        void onAlertCheckBoxStateChanged(int id, boolean checked);

        void onAlertUrlClicked(int id, String url);

        void setQuickSwitchEnabled(boolean enabled);

        boolean isSupportBothScreenOrientations();

        boolean isMultiGameSwitchingEnabled();
    }

}
