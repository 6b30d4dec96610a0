package com.bralevo.unified.common;

import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.ui.IPresenter;

/**
 * Presenter of a screen that shows game tiles. GameItemCallbackWithPresenter passes tile events
 * here.
 */
public interface IPresenterWithGameItem extends IPresenter {

    void gameItemClicked(LobbyGameInfo gameInfo);

    void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView);

    void gameInfoClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView);

    void onFavoriteClicked(LobbyGameInfo gameInfo, boolean favorite);

    void onPlayForFunClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView);

    void onPlayForRealClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView);

    void downloadGame(LobbyGameInfo gameInfo);

    void pauseDownload(LobbyGameInfo gameInfo);

    void resumeDownload(LobbyGameInfo gameInfo);

    void cancelDownload(LobbyGameInfo gameInfo);

    void removeGame(LobbyGameInfo gameInfo);
}
