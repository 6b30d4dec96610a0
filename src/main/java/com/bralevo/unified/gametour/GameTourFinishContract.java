package com.bralevo.unified.gametour;

import com.bralevo.unified.commons.game.GameTourModel;

/**
 * The screen shown when a game tour ends.
 */
public interface GameTourFinishContract {

    interface View {
        void showGameTour(GameTourModel gameTourModel);

        void close();
    }

    interface Presenter {
        void okButtonClicked();
    }
}
