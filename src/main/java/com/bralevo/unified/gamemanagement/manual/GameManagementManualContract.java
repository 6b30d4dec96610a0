package com.bralevo.unified.gamemanagement.manual;

import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Manual game management: the downloaded games, removing the selected ones, the limit of
 * downloaded games and the Wi-Fi-only download setting.
 */
public interface GameManagementManualContract {

    interface View extends IView {
        /**
         * Storage in bytes; the downloaded games are split into the kept and the selected ones.
         */
        void setSizes(long totalSpace, long usedByOtherApps, long allDownloadedGames, long keptGames,
                      long selectedGames, long freeSpace);

        void animateProgress();

        void showProgress();

        void hideProgress();

        void showNoGames();

        void showGames(List<LobbyGameInfo> games);

        void setLimit(int minLimit, int maxLimit, int limit);

        void setWifiOnly(boolean wifiOnly);

        /**
         * Asks the player to confirm the removal of the games.
         */
        void showApproveDialog(List<LobbyGameInfo> games);
    }

    interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {
        void deleteGamesClicked(List<LobbyGameInfo> games);

        void approveRemoveGamesClicked(List<LobbyGameInfo> games);

        void onGameLimitChanged(int gameLimit);

        void onWifiOnlyChanged(boolean wifiOnly);

        void gamesSelectionChanged(List<LobbyGameInfo> selection);

        void onCanceledClick();
    }

    interface Navigator extends ICommonNavigator {
    }
}
