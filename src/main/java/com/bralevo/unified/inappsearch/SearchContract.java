package com.bralevo.unified.inappsearch;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the in-app game search.
 */
public final class SearchContract {

    private SearchContract() {
        //hidden
    }

    public interface View extends IView {

        /**
         * The games the player opened from earlier searches, newest first.
         */
        void showHistory(List<LobbyGameInfo> games);

        void showResults(String query, List<LobbyGameInfo> games);
    }

    public interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {

        void onQueryChanged(String query);
    }

    public interface Navigator extends ICommonNavigator {
    }
}
