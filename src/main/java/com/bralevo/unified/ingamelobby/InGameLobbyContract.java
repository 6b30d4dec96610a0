package com.bralevo.unified.ingamelobby;

import com.bralevo.middle.model.Category;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * The lobby opened over a running game: category tabs and the games of the selected one.
 */
public interface InGameLobbyContract {

    interface View extends IView {
        void showCategories(List<Category> categories);

        void showCategoryGames(List<LobbyGameInfo> categoryGames);
    }

    interface Presenter extends IPresenterWithGameItem {
        /**
         * Shows the categories and the games of the first one.
         */
        void onInit();

        void categoryClicked(Category category);

        void closeLicked();
    }

    interface Navigator extends ICommonNavigator {
    }
}
