package com.bralevo.unified.gametour;

import com.bralevo.unified.commons.game.GameTourModel;

/**
 * Gives the finished tour to the view and closes the screen on OK.
 */
public class GameTourFinishPresenter implements GameTourFinishContract.Presenter {

    private final GameTourFinishContract.View view;

    public GameTourFinishPresenter(GameTourFinishContract.View view, GameTourModel gameTour) {
        this.view = view;
        view.showGameTour(gameTour);
    }

    @Override
    public void okButtonClicked() {
        view.close();
    }
}
