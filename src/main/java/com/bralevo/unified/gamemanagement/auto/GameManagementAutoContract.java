package com.bralevo.unified.gamemanagement.auto;

import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * Automatic removal of unused games: on or off, and the period in weeks after which an unplayed
 * game is removed.
 */
public interface GameManagementAutoContract {

    interface View extends IView {
        /**
         * Storage in bytes, as the game management screens show it.
         */
        void setSizes(long totalSpace, long usedByOtherApps, long allDownloadedGames, long keptGames,
                      long selectedGames, long freeSpace);

        void animateProgress();

        void setAutoRemovalStatus(boolean autoRemovalStatus);

        void setAutoRemovalState(boolean autoRemovalStatus, int autoRemovalValue, String representValue);
    }

    interface Presenter extends HeaderContract.Presenter {
        void setAutoRemovalStatus(boolean autoRemovalStatus);

        void setAutoRemovalValue(int autoRemovalValue);
    }

    interface Navigator extends HeaderContract.Navigator {
    }
}
