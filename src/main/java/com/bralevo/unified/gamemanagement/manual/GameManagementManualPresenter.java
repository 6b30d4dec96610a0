/*
 * Shows device storage use and the downloaded games, and lets the user change the game limit and
 * the Wi-Fi-only setting, select games, and remove them after confirming. onViewCreated loads the
 * total downloaded size into allDownloadedGamesSize. Every later size calculation reuses that
 * value. onResume fills the list, and it subscribes again to a removal that is still pending. A
 * removal starts in approveRemoveGamesClicked and is held in removeObservable until
 * onSuccessRemove or onErrorRemove clears it. onPause only drops the current subscription, so a
 * removal that is still running is picked up again on the next onResume.
 */
package com.bralevo.unified.gamemanagement.manual;

import com.bralevo.game.GameLayer;
import com.bralevo.game.GameManagement;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class GameManagementManualPresenter extends BasePresenterWithGameItem<GameManagementManualContract.View, GameManagementManualContract.Navigator> implements GameManagementManualContract.Presenter {

    private final GameLayer gameLayer;
    private final GameManagement gameManagement;
    /**
     * Last total reported by getDownloadedGamesSize. It stays 0 until the first report arrives, so
     * until then getUsedByOtherAppsSpace returns the whole used space.
     */
    private long allDownloadedGamesSize = 0;
    /**
     * Holds the live subscription to removeObservable. It is cleared by both removal callbacks and
     * released in onPause.
     */
    private Subscription subscription;
    /**
     * After a removal succeeds, this reloads the downloaded size and shows the sizes with nothing
     * selected: the remaining size equals the downloaded size and the selected size is 0. It then
     * re-runs onResume to rebuild the list.
     */
    private Action0 onSuccessRemove = new Action0() {
        @Override
        public void call() {
            // These fields are cleared before onResume runs at the end of this callback, so
            // onResume does not subscribe to the finished removal again.
            removeObservable = null;
            subscription = null;
            gameManagement.getDownloadedGamesSize()
                    .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long downloadedSize) {
                    allDownloadedGamesSize = downloadedSize;
                    view.setSizes(
                            gameManagement.getTotalSpace(),
                            getUsedByOtherAppsSpace(),
                            allDownloadedGamesSize,
                            allDownloadedGamesSize,
                            0,
                            gameManagement.getFreeSpace()
                    );
                    view.hideProgress();
                    onResume(); //update all games information
                }
            });
        }
    };
    /**
     * Runs when a removal fails. It drops the pending removal so it is not followed again and
     * hides the progress.
     */
    private Action1<Throwable> onErrorRemove = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            removeObservable = null;
            subscription = null;
            view.hideProgress();
        }
    };
    /**
     * Non-null only from approval until the removal completes or fails.
     */
    private Completable removeObservable;

    public GameManagementManualPresenter(GameManagementManualContract.View view, GameManagementManualContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator, middleLayer, "Game Management");
        this.gameLayer = middleLayer.getGameLayer();
        this.gameManagement = middleLayer.getGameManagement();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // setSizes takes, in order: the total space, the space used by other apps, the downloaded
        // size, the downloaded size minus the selection, the selected size and the free space. On
        // first display nothing is selected.
        gameManagement.getDownloadedGamesSize()
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long downloadedSize) {
                        allDownloadedGamesSize = downloadedSize;
                        view.setSizes(
                                gameManagement.getTotalSpace(),
                                getUsedByOtherAppsSpace(),
                                allDownloadedGamesSize,
                                allDownloadedGamesSize,
                                0,
                                gameManagement.getFreeSpace()
                        );
                        view.animateProgress();
                    }
                });
    }

    /**
     * Example: 10 GB used and 3 GB of downloaded games give 7 GB used by other apps.
     */
    public long getUsedByOtherAppsSpace() {
        return gameManagement.getUsedSpace() - allDownloadedGamesSize;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<LobbyGameInfo> games = gameManagement.getDownloadedGames();

        // The game limit and the Wi-Fi-only flag are pushed to the view only when at least one
        // game is downloaded.
        if (games.isEmpty()) {
            view.showNoGames();
        } else {
            view.showGames(gameManagement.getDownloadedGames());
            view.setLimit(gameManagement.getMinLimit(), gameManagement.getMaxLimit(), gameManagement.getGameLimit());
            view.setWifiOnly(gameManagement.onWifiOnly());
        }

        // A removal that was interrupted by onPause is still set here. The progress indicator is
        // shown again and the presenter subscribes to it once more.
        if(removeObservable != null) {
            view.showProgress();
            subscription = removeObservable.subscribe(onSuccessRemove, onErrorRemove);
        }
    }

    @Override
    public void cancelDownload(LobbyGameInfo gameInfo) {
        super.cancelDownload(gameInfo);
        // Refreshes the list and settings after the base class handles the cancellation.
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeObservable is kept, so onResume can follow the same removal after the screen
        // returns.
        if(subscription != null) subscription.unsubscribe();
    }

    @Override
    public void deleteGamesClicked(List<LobbyGameInfo> games) {
        // Nothing is removed yet; removal starts only from approveRemoveGamesClicked.
        view.showApproveDialog(games);
    }

    @Override
    public void approveRemoveGamesClicked(List<LobbyGameInfo> games) {
        // Progress is shown before subscribing because either callback may hide it.
        view.showProgress();
        removeObservable = RxBridge.create(gameManagement.removeGames(games));
        subscription = removeObservable.subscribe(onSuccessRemove, onErrorRemove);

        // Every id is followed by a space: ids 5 and 9 give "5 9 ".
        StringBuilder sb = new StringBuilder();
        for(LobbyGameInfo info : games) {
            sb.append(info.getId()).append(" ");
        }
        middleLayer.getAnalytics().sendEvent(Events.just("remove_game").withPlaceholder("{removed_games}", sb.toString()));
    }

    @Override
    public void onGameLimitChanged(int gameLimit) {
        gameManagement.setGameLimit(gameLimit);
    }

    @Override
    public void onWifiOnlyChanged(boolean wifiOnly) {
        gameManagement.setWifiOnly(wifiOnly);
    }



    @Override
    public void gamesSelectionChanged(List<LobbyGameInfo> selection) {
        // Example: 3 GB downloaded with 1 GB selected shows 2 GB remaining and 1 GB selected.
        gameManagement.getSelectedGamesSize(selection)
                .subscribe(selectedGamesSize ->
                        view.setSizes(
                                gameManagement.getTotalSpace(),
                                getUsedByOtherAppsSpace(),
                                allDownloadedGamesSize,
                                allDownloadedGamesSize - selectedGamesSize,
                                selectedGamesSize,
                                gameManagement.getFreeSpace()
                        )
                );
    }

    @Override
    public void onCanceledClick() {
        // Recomputes the sizes for an empty selection.
        gamesSelectionChanged(new ArrayList<>());
    }
}
