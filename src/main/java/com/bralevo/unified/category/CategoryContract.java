package com.bralevo.unified.category;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the screen that shows all games of one category.
 */
public final class CategoryContract {

    private CategoryContract() {
        //hidden
    }

    public interface View extends IView {

        void showGames(List<LobbyGameInfo> games);

        void setHeaderTitle(String title);

        void scrollContentUp();

        /**
         * Shows the search button of the category controls.
         */
        void showSearch();

        void hideSearch();

        boolean isSearchShownInHeader();
    }

    public interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {

        void onSearchClicked();
    }

    public interface Navigator extends ICommonNavigator {
    }
}
