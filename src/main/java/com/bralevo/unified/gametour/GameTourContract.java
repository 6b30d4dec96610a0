package com.bralevo.unified.gametour;

import android.os.Bundle;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.ui.IView;

import java.util.List;
import java.util.Map;

/**
 * The game tour screen: the games of one tour and the button that starts it.
 */
public interface GameTourContract {

    interface View extends IView {
        void showGames(List<LobbyGameInfo> games);
    }

    interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {
        void startTourClicked();
    }

    interface Navigator extends ICommonNavigator {
        void startGameTour(GameTourModel gameTour);

        /**
         * Details opened from a tour keep the tour, so playing from there plays the tour.
         */
        void showGameDetails(LobbyGameInfo gameInfo, IGameItemView gameItemView, GameTourModel gameTour);

        void runGame(LobbyGameInfo gameInfo, Bundle gameActivityOptions, Map<String, String> analyticsParams, GameTourModel gameTour);
    }
}
