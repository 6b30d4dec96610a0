/*
 * The view, presenter and navigator sides of the game details screen. The presenter drives the
 * view through the download states (idle, installing, paused with a progress, installed logged in
 * or out, deleting) and through the game's jackpot, lines and bet per line. The navigator either
 * starts the game's tour or runs the game.
 */
package com.bralevo.unified.gamedetails;

import android.os.Bundle;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.Map;

/**
 * The game details screen: the game's info, its download state and the play buttons.
 */
public interface GameDetailsContract {

    interface View extends IView {
        void switchToIdleView();

        void switchToInstallingView();

        void switchToInstalledLoggedOutView(boolean demoModeSupported);

        void switchToInstalledLoggedInView(boolean demoModeSupported);

        /**
         * The progress value is handed over together with the paused state, so the view can show
         * how far the download got.
         */
        void switchToPausedView(int progress);

        void switchToDeletingView();

        void showProgress(int progress);

        void showDownloadingError();

        void scrollContentUp();

        void showGameJackpot(String jackpot);

        /**
         * The jackpot stream's values are shown the same way as showGameJackpot shows them.
         */
        default void showJackpot(String jackpot) {
            showGameJackpot(jackpot);
        }

        void showGameLines(String lines);

        void showGameBetPerLine(String betPerLine);

        void setGameIsAvailable(boolean available);
    }

    interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {
    }

    interface Navigator extends ICommonNavigator {
        void startGameTour(GameTourModel gameTour);

        /**
         * The activity options, the analytics parameters and the tour are handed over in the same
         * call that runs the game.
         */
        void runGame(LobbyGameInfo gameInfo, Bundle gameActivityOptions, Map<String, String> analyticsParams, GameTourModel gameTour);
    }
}
