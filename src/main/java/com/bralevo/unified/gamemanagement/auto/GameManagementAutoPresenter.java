/*
 * Connects the auto-removal screen to the middle layer's game management. It reads and stores the
 * status and period, sends analytics events for each user change and pushes the resulting state to
 * the view. onViewCreated subscribes to the downloaded-games size to feed the storage bar, and
 * onResume shows the stored settings. Turning removal off resets the period to the config default.
 * The period label is made by replacing {0} in a localized plural string.
 */
package com.bralevo.unified.gamemanagement.auto;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderPresenter;

public class GameManagementAutoPresenter extends HeaderPresenter<GameManagementAutoContract.View, GameManagementAutoContract.Navigator> implements
    GameManagementAutoContract.Presenter
{
    /**
     * Static, yet reassigned by every constructor, so all instances share the most recently loaded
     * string.
     */
    private static String WEEKS_STRING;
    private final MiddleLayer middleLayer;

    public GameManagementAutoPresenter(GameManagementAutoContract.View view, GameManagementAutoContract.Navigator navigator, MiddleLayer middleLayer)
    {
        super(view, navigator);
        this.middleLayer = middleLayer;
        WEEKS_STRING = I18N.get("LOBBY_GAME_MANAGEMENT_AUTO_REMOVAL_WEEKS_PLURAL");
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        middleLayer.getGameManagement().getDownloadedGamesSize().subscribe(aLong -> {
            // The second size is used space minus the downloaded-games size; for example 10 GB
            // used with 4 GB downloaded gives 6 GB.
            view.setSizes(middleLayer.getGameManagement().getTotalSpace(), middleLayer.getGameManagement().getUsedSpace() - aLong,
                aLong, aLong, 0L, middleLayer.getGameManagement().getFreeSpace());
            view.animateProgress();
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        view.setAutoRemovalState(middleLayer.getGameManagement().getAutoRemovingStatus(),
            middleLayer.getGameManagement().getAutoRemovingPeriod(),
            WEEKS_STRING.replace("{0}", String.valueOf(middleLayer.getGameManagement().getAutoRemovingPeriod())));
        // Applied again after setAutoRemovalState so that the seek bar's enabled state follows the
        // stored status even when the switch's checked state is unchanged.
        view.setAutoRemovalStatus(middleLayer.getGameManagement().getAutoRemovingStatus());
    }

    @Override
    public void setAutoRemovalStatus(boolean autoRemovalStatus)
    {
        // The event name depends on the new state, and it is sent before the status is stored.
        middleLayer.getAnalytics().sendEvent(Events.just(autoRemovalStatus ? "auto_game_removal_on" : "auto_game_removal_off"));
        middleLayer.getGameManagement().setAutoRemovingStatus(autoRemovalStatus);
        // When removal is turned off, the period is reset to the config default and the view is
        // redrawn with it; the view's restoringState flag keeps this update from calling back
        // here.
        if(!autoRemovalStatus)
        {
            middleLayer.getGameManagement().setAutoRemovingPeriod(middleLayer.getRepository().getAutoremovalConfig().getDefaultValue());
            view.setAutoRemovalState(autoRemovalStatus,
                middleLayer.getRepository().getAutoremovalConfig().getDefaultValue(),
                WEEKS_STRING.replace("{0}", String.valueOf(middleLayer.getRepository().getAutoremovalConfig().getDefaultValue())));
        }
    }

    @Override
    public void setAutoRemovalValue(int autoRemovalValue)
    {
        middleLayer.getAnalytics().sendEvent(Events.just("auto_game_removal_frequency")
            .withPlaceholder("{auto_game_removal_frequency}", autoRemovalValue + ""));
        middleLayer.getGameManagement().setAutoRemovingPeriod(autoRemovalValue);
        // The status is read back from game management rather than passed in. The label shows the
        // chosen value, so 3 replaces {0} with "3".
        view.setAutoRemovalState(middleLayer.getGameManagement().getAutoRemovingStatus(), autoRemovalValue,
            WEEKS_STRING.replace("{0}", String.valueOf(autoRemovalValue)));
    }
}
