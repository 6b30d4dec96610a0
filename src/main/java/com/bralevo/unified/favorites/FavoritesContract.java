/*
 * Groups the favorites screen's view, presenter and navigator interfaces. The view shows a game
 * list, an empty state or scrolls to the top, while the presenter only joins the header and
 * game-item presenters.
 */
package com.bralevo.unified.favorites;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the favorites screen.
 */
public final class FavoritesContract {

    /**
     * Only a namespace for the nested interfaces, so it cannot be instantiated.
     */
    private FavoritesContract() {
        //hidden
    }

    public interface View extends IView {

        void showGames(List<LobbyGameInfo> games);

        void showNoGamesView();

        void scrollContentUp();
    }

    public interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {
    }

    public interface Navigator extends ICommonNavigator {
    }
}
