/*
 * Routes events from the game advisor list to the presenter. Sub-tab clicks go straight to the
 * presenter. Game tile clicks, favourites, menu and download controls go through a
 * GameItemCallbackWithPresenter built on the same presenter. Selection changes are dropped.
 */
package com.bralevo.unified.gameadvisor;

import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorAdapterCallback;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.view.GameItemView;

public class GameAdvisorCallbackWithPresenter implements GameAdvisorAdapterCallback {

    private final GameAdvisorContract.Presenter presenter;
    private final GameItemCallbackWithPresenter itemCallback;

    public GameAdvisorCallbackWithPresenter(GameAdvisorContract.Presenter presenter) {
        this.presenter = presenter;
        // Built once from the same presenter, so tile events share the common game item handling.
        this.itemCallback = new GameItemCallbackWithPresenter(presenter);
    }

    @Override
    public void onSubTabClicked(GameAdvisorModel.TabsItem tabsItem, GameAdvisorModel.Item item) {
        presenter.onSubTabClicked(tabsItem, item);
    }

    @Override
    public void onItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        itemCallback.onItemClicked(gameInfo, gameItemView);
    }

    @Override
    public void onFavouritesToggle(LobbyGameInfo gameInfo, boolean addToFavourites) {
        itemCallback.onFavouritesToggle(gameInfo, addToFavourites);
    }

    @Override
    public void onMenuClick(LobbyGameInfo gameInfo, IGameItemView.MenuAction action, IGameItemView gameView) {
        itemCallback.onMenuClick(gameInfo, action, gameView);
    }

    @Override
    public void onCancelDownloadClick(LobbyGameInfo gameInfo) {
        itemCallback.onCancelDownloadClick(gameInfo);
    }

    @Override
    public void onResumeDownloadClick(LobbyGameInfo gameInfo) {
        itemCallback.onResumeDownloadClick(gameInfo);
    }

    @Override
    public void onPauseDownloadClick(LobbyGameInfo gameInfo) {
        itemCallback.onPauseDownloadClick(gameInfo);
    }

    /**
     * Selection toggles are ignored here, and nothing reaches the presenter.
     */
    @Override
    public void selectClicked(GameItemView gameView, LobbyGameInfo gameInfo, boolean select) {
    }
}
