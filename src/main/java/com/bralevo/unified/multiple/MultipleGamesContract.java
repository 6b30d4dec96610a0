/*
 * Declares the pieces of a screen that hosts up to three games at once, each in a slot numbered 1
 * to 3. View receives commands for a single slot (open, close, maximize, minimize to the left or
 * right, update state) and commands for the whole screen, such as dialogs, the loading view and
 * the login timer. Presenter receives lifecycle, click, login and per-slot game-state callbacks.
 * Model records which slot id is in the big, left-small and right-small positions and keeps one
 * LayoutState per slot. Slot ids are passed as plain ints tagged with Layout.
 */
package com.bralevo.unified.multiple;

import com.bralevo.middle.userservice.BrokenGames;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * Multiple games open screen contract
 */

public interface MultipleGamesContract {

    /**
     * Tags int parameters that are meant to hold one of the LAYOUT_ values; with source retention
     * the compiler discards the tag, so it checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Layout {
    }

    /**
     * These are slot ids, not positions: MultipleGamesModel starts with 1 in the big position, 2
     * on the right and 3 on the left, and its setters can move them.
     */
    int LAYOUT_FIRST = 1;
    int LAYOUT_SECOND = 2;
    int LAYOUT_THIRD = 3;

    interface View {

        void hideRegulationPanel();

        void hideGamesWheel();

        void openGame(@Layout int layout, LobbyGameInfo game, boolean autoPlayInfoVisible);

        void closeGame(@Layout int layout);

        void maximizeGame(@Layout int layout);

        void minimizeGameToLeft(@Layout int layout);

        void minimizeGameToRight(@Layout int layout);

        void setQuickSwitchEnabled(boolean enabled);

        void updateGameState(int layout, LayoutState state);

        void switchGamesToLoginState();

        void goToLobby();

        void openGameInfo(String gameId);

        void setAvailableMultipleGames(List<LobbyGameInfo> games);

        void showGamesWheel();

        void launchGameInNewActivity(LaunchGameParams launchParams);

        void showGameUnavailableMessage(List<String> gameIds, boolean resumeBrokenGame);

        void setLoadingView(boolean show);

        boolean canShowLoginTimer();

        void setLoginTimer(long millis);

        void showBrokenGamesDialog(BrokenGames brokens);

        void showKRisePendingDialog();
    }

    interface Presenter {

        void onCreate();

        void onStart();

        void onResume();

        void onGameStateChanged(@Layout int layout, boolean busy);

        void onFinishGame(@Layout int layout);

        void onReplaceGame(LobbyGameInfo game, @Layout int oldLayout, @Layout int newLayout, boolean gameLoading);

        void onGameItemClicked(LobbyGameInfo game);

        void onLeftSmallGameClicked();

        void onRightSmallGameClicked();

        void onLeftSmallGameCloseClicked();

        void onRightSmallGameCloseClicked();

        void onLoggedIn();

        void onPause();

        void onStop();

        void onDestroy();

        List<LobbyGameInfo> getAvailableGames();

        int getNumberOfOpenedGames();

        void showPendingFeature(boolean realMoney);

        void fetchServerTimeLoginOffset();

        void onLaunchGameInNewScreen(LaunchGameParams launchParams);

        void onLaunchGameInNewScreenConfirmed(LaunchGameParams launchParams);

        void onAutoPlayStarted();

        void onAutoPlayStopped();

        void checkPendingGames();

        void resumeBrokenGame(String gameId);

        void processBrokenGameLater();
    }

    interface Model {

        LobbyGameInfo getPendingGame();

        int getBigLayout();

        void setBigLayout(@Layout int layout);

        int getRightSmallLayout();

        void setRightSmallLayout(@Layout int layout);

        int getLeftSmallLayout();

        void setLeftSmallLayout(@Layout int layout);

        boolean isRealMode();

        boolean isSkipBrokenGameCheck();

        boolean isSkipKRiseCheck();

        void setRealMode(boolean real);

        boolean isThirdGameEnabled();

        boolean isSmallLayout(@Layout int position);

        LayoutState getBigLayoutState();

        LayoutState getRightSmallLayoutState();

        LayoutState getLeftSmallLayoutState();

        LayoutState getLayoutState(int position);

        Map<Integer, LayoutState> getLayoutStates();

        void setSkipBrokenGameCheck(boolean skipBrokenGameCheck);
    }

    /**
     * Layout state object. Stores common game state
     */
    class LayoutState {
        /**
         * The fields are package-private and mutable, so classes in this package read and write
         * them directly on the instance held by the model.
         */
        boolean isOpened;
        String gameId;
        boolean isAutoPlayInProgress;
        boolean isGameBusy;
        int engine;
        String gameName;

        /**
         * Puts every field back to its default, matching a fresh instance, so the object held in
         * the model's map can be reset in place rather than replaced.
         */
        void clearState() {
            isOpened = false;
            gameId = null;
            isAutoPlayInProgress = false;
            isGameBusy = false;
            engine = 0;
            gameName = null;
        }
    }
}
