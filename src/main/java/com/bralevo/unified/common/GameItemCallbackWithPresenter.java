package com.bralevo.unified.common;

import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.view.GameItemView;

/**
 * Passes every game tile event to the presenter of the screen that shows the tiles.
 */
public class GameItemCallbackWithPresenter implements IGameItemView.ICallback {

    private final IPresenterWithGameItem presenter;

    public GameItemCallbackWithPresenter(IPresenterWithGameItem presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        presenter.gameItemClicked(gameInfo, gameItemView);
    }

    @Override
    public void onFavouritesToggle(LobbyGameInfo gameInfo, boolean addToFavourites) {
        presenter.onFavoriteClicked(gameInfo, addToFavourites);
    }

    @Override
    public void onMenuClick(LobbyGameInfo gameInfo, IGameItemView.MenuAction action, IGameItemView gameView) {
        switch (action) {
            case OpenGameInfo:
                presenter.gameInfoClicked(gameInfo, gameView);
                break;
            case PlayForReal:
                presenter.onPlayForRealClicked(gameInfo, gameView);
                break;
            case PlayForFun:
                presenter.onPlayForFunClicked(gameInfo, gameView);
                break;
            case AddToFavorites:
                presenter.onFavoriteClicked(gameInfo, true);
                break;
            case RemoveFromFavorites:
                presenter.onFavoriteClicked(gameInfo, false);
                break;
            case DeleteGame:
                presenter.removeGame(gameInfo);
                break;
        }
    }

    @Override
    public void onCancelDownloadClick(LobbyGameInfo gameInfo) {
        presenter.cancelDownload(gameInfo);
    }

    @Override
    public void onResumeDownloadClick(LobbyGameInfo gameInfo) {
        presenter.resumeDownload(gameInfo);
    }

    @Override
    public void onPauseDownloadClick(LobbyGameInfo gameInfo) {
        presenter.pauseDownload(gameInfo);
    }

    /**
     * The lists that use this callback never put tiles into edit mode, so there is no selection.
     */
    @Override
    public void selectClicked(GameItemView gameView, LobbyGameInfo gameInfo, boolean select) {
    }
}
