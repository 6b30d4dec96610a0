/*
 * Runs a screen of game slots identified by int layout ids. Their roles (big, right small, left
 * small) live in the model and are swapped by id rather than moving games. Creation starts a
 * chain: the pending-game check, then the broken-games check, then the KRise pending-feature
 * check. Each step either shows a dialog whose answer comes back through this presenter, or passes
 * on until openPendingGame puts the launched game in the big slot. Slot changes update the model's
 * per-layout state objects and then the view, and rebuild the wheel's list of available games.
 * Start and stop bracket the login timer subscription.
 */
package com.bralevo.unified.multiple;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bralevo.middle.userservice.BrokenGames;
import com.bralevo.middle.userservice.BrokenGamesInfo;
import com.bralevo.middle.userservice.KriseGames;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Opens the launched game in the big slot once the broken-game and pending-feature checks are
 * answered, opens further games from the wheel in the small slots, swaps and closes slots, and
 * routes launches of other games through a new screen.
 */
public class MultipleGamesPresenter implements MultipleGamesContract.Presenter {

    private static final String LOG_TAG = "MultipleGamesPresenter";

    private final MultipleGamesContract.View view;
    private final MultipleGamesContract.Model model;
    private final GamesLobbyInterface lobby;

    /**
     * Holds the RxJava 2 check subscriptions; clear() in onDestroy disposes them and leaves the
     * container usable.
     */
    private final CompositeDisposable checksDisposable = new CompositeDisposable();
    /**
     * Starts as an already unsubscribed placeholder, so onStop and fetchServerTimeLoginOffset can
     * unsubscribe without a null check.
     */
    private Subscription loginOffsetSubscription = Subscriptions.unsubscribed();

    /**
     * Game of the pending feature offered in the KRise dialog, until the player answers it.
     */
    private String kriseGameId;

    public MultipleGamesPresenter(MultipleGamesContract.View view, MultipleGamesContract.Model model, GamesLobbyInterface lobby) {
        this.view = view;
        this.model = model;
        this.lobby = lobby;
    }

    @Override
    public void onCreate() {
        checkPendingGames();
    }

    @Override
    public void onStart() {
        fetchServerTimeLoginOffset();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        loginOffsetSubscription.unsubscribe();
    }

    /**
     * The broken-game and pending-feature checks still running end with the screen.
     */
    @Override
    public void onDestroy() {
        checksDisposable.clear();
    }

    // =============================== Launched game ===============================

    /**
     * A real-mode launch of a logged-in player first offers the broken games (other than the
     * launched one) and then the KRise pending feature; the launched game opens once both are
     * answered or there is nothing to offer.
     */
    @Override
    public void checkPendingGames() {
        LobbyGameInfo game = model.getPendingGame();
        // Without a pending game there is nothing to open, so the screen returns to the lobby.
        if (game == null) {
            view.goToLobby();
            return;
        }
        // Fun mode or a logged-out player skips both checks and opens the game at once.
        if (!model.isRealMode() || !lobby.getUserInfo().isLoggedIn()) {
            openPendingGame();
            return;
        }
        // processBrokenGameLater is one place that sets this flag, leaving only the KRise check.
        if (model.isSkipBrokenGameCheck()) {
            checkKRisePendingFeature();
            return;
        }
        // A failed broken-games request does not stop the launch; it moves on to the KRise check.
        checksDisposable.add(lobby.getUserGameService().getBrokenGames(false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onBrokenGames, throwable -> {
                    Logger.e(LOG_TAG, "Broken games check failed", throwable);
                    checkKRisePendingFeature();
                }));
    }

    private void onBrokenGames(BrokenGamesInfo brokenGamesInfo) {
        LobbyGameInfo game = model.getPendingGame();
        // The dialog appears only for a non-empty broken list that does not contain the launched
        // game. Example: broken [a, b] with launched c shows the dialog. Broken [a] with launched
        // a, or any result that is not BrokenGames, continues to the KRise check.
        if (brokenGamesInfo instanceof BrokenGames
                && !((BrokenGames) brokenGamesInfo).getGames().isEmpty()
                && !((BrokenGames) brokenGamesInfo).getGames().contains(game.getId())) {
            view.showBrokenGamesDialog((BrokenGames) brokenGamesInfo);
        } else {
            checkKRisePendingFeature();
        }
    }

    @Override
    public void processBrokenGameLater() {
        // Setting the skip flag keeps a later checkPendingGames call from asking about broken
        // games again.
        model.setSkipBrokenGameCheck(true);
        checkKRisePendingFeature();
    }

    @Override
    public void resumeBrokenGame(String gameId) {
        // A null, empty or unknown id is handled as choosing later. A known game is relaunched in
        // real mode in a new screen with the broken-game check skipped, so that screen does not
        // offer the same dialog again.
        LobbyGameInfo brokenGame = gameId == null || gameId.isEmpty() ? null : lobby.getLobbyGameInfo(gameId);
        if (brokenGame == null) {
            processBrokenGameLater();
            return;
        }
        view.launchGameInNewActivity(new LaunchGameParams()
                .gameId(gameId)
                .gameInfo(brokenGame)
                .realMode(true)
                .skipBrokenGameCheck(true));
    }

    private void checkKRisePendingFeature() {
        if (model.isSkipKRiseCheck()) {
            openPendingGame();
            return;
        }
        // Success hands the result to onKRisePendingGames. An error and completion both open the
        // launched game, so the chain ends in a launch even when no pending feature is reported.
        checksDisposable.add(lobby.krisePendingGames()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onKRisePendingGames,
                        throwable -> {
                            Logger.e(LOG_TAG, "Pending features check failed", throwable);
                            openPendingGame();
                        },
                        this::openPendingGame));
    }

    private void onKRisePendingGames(BrokenGamesInfo pendingGames) {
        LobbyGameInfo game = model.getPendingGame();
        // Only a KriseGames result for a game other than the launched one shows the dialog. Its id
        // is kept in kriseGameId until showPendingFeature reads it.
        if (pendingGames instanceof KriseGames && !((KriseGames) pendingGames).getGame().equals(game.getId())) {
            kriseGameId = ((KriseGames) pendingGames).getGame();
            view.showKRisePendingDialog();
        } else {
            openPendingGame();
        }
    }

    /**
     * Accepting plays the pending feature's game for real in a new screen; otherwise the launched
     * game opens as asked.
     */
    @Override
    public void showPendingFeature(boolean accepted) {
        String pendingFeatureGame = kriseGameId;
        // The id is cleared before use, so a second answer to the same dialog finds no game and
        // opens the launched game.
        kriseGameId = null;
        LobbyGameInfo gameInfo = pendingFeatureGame != null ? lobby.getLobbyGameInfo(pendingFeatureGame) : null;
        // Accepting a feature whose game the lobby does not know also falls back to the launched
        // game.
        if (accepted && gameInfo != null) {
            view.launchGameInNewActivity(new LaunchGameParams()
                    .gameId(pendingFeatureGame)
                    .gameInfo(gameInfo)
                    .realMode(true)
                    .skipBrokenGameCheck(true)
                    .skipKRiseCheck(true));
        } else {
            openPendingGame();
        }
    }

    private void openPendingGame() {
        int bigLayout = model.getBigLayout();
        // Returning when the big slot is open keeps the several paths that end here (errors,
        // completion, declined dialogs) from opening the game twice.
        if (model.getLayoutState(bigLayout).isOpened) {
            return;
        }
        openGame(bigLayout, model.getPendingGame());
        view.maximizeGame(bigLayout);
    }

    // =============================== Slots ===============================

    private void openGame(int layout, LobbyGameInfo game) {
        MultipleGamesContract.LayoutState state = model.getLayoutState(layout);
        // The state is cleared before it is filled, so nothing from a previous game in this slot
        // carries over.
        state.clearState();
        state.isOpened = true;
        state.gameId = game.getId();
        state.gameName = game.getName();
        state.engine = game.getEngineType();
        view.openGame(layout, game, model.isRealMode());
        view.updateGameState(layout, state);
        // The wheel list is rebuilt last, because getAvailableGames leaves out open games, now
        // including this one.
        view.setAvailableMultipleGames(getAvailableGames());
    }

    @Override
    public void onGameStateChanged(int layout, boolean busy) {
        MultipleGamesContract.LayoutState state = model.getLayoutState(layout);
        // Events for a layout the model has no state for are ignored.
        if (state == null) {
            return;
        }
        state.isGameBusy = busy;
        view.updateGameState(layout, state);
        // Quick switching stays disabled while any open game reports busy.
        view.setQuickSwitchEnabled(!isAnyGameBusy());
    }

    /**
     * Closing the big game moves the right small game (else the left one) into the big slot; with
     * no game left the screen returns to the lobby.
     */
    @Override
    public void onFinishGame(int layout) {
        MultipleGamesContract.LayoutState state = model.getLayoutState(layout);
        if (state == null) {
            return;
        }
        if (state.isOpened) {
            view.closeGame(layout);
            state.clearState();
        }
        // Roles swap by id. Example: with big=1 and right small=2 open, closing 1 makes 2 the big
        // layout and 1 the now empty right small layout. Closing a small slot only empties it.
        if (layout == model.getBigLayout()) {
            int rightSmall = model.getRightSmallLayout();
            int leftSmall = model.getLeftSmallLayout();
            if (model.getLayoutState(rightSmall).isOpened) {
                model.setBigLayout(rightSmall);
                model.setRightSmallLayout(layout);
                view.maximizeGame(rightSmall);
            } else if (model.getLayoutState(leftSmall).isOpened) {
                model.setBigLayout(leftSmall);
                model.setLeftSmallLayout(layout);
                view.maximizeGame(leftSmall);
            } else {
                // Returning here skips the wheel and quick-switch refresh, since the screen is
                // going to the lobby.
                view.goToLobby();
                return;
            }
        }
        view.setAvailableMultipleGames(getAvailableGames());
        view.setQuickSwitchEnabled(!isAnyGameBusy());
    }

    @Override
    public void onReplaceGame(LobbyGameInfo game, int oldLayout, int newLayout, boolean gameLoading) {
        MultipleGamesContract.LayoutState oldState = model.getLayoutState(oldLayout);
        if (oldState != null && oldState.isOpened) {
            view.closeGame(oldLayout);
            oldState.clearState();
        }
        MultipleGamesContract.LayoutState newState = model.getLayoutState(newLayout);
        // newLayout must have a state in the model. Any game already there is closed before the
        // new one opens, and placeGame then positions the slot by its current role.
        if (newState.isOpened) {
            view.closeGame(newLayout);
            newState.clearState();
        }
        openGame(newLayout, game);
        placeGame(newLayout);
    }

    /**
     * A game from the wheel opens in the right small slot, or in the left one when the third game
     * is enabled and the right one is taken; a game in the chosen slot is replaced. A game that is
     * not installed opens its info screen instead.
     */
    @Override
    public void onGameItemClicked(LobbyGameInfo game) {
        // The wheel is hidden on every click, including clicks that end up doing nothing.
        view.hideGamesWheel();
        if (game == null || isGameOpened(game.getId())) {
            return;
        }
        if (!lobby.isGameInstalled(game.getId())) {
            view.openGameInfo(game.getId());
            return;
        }
        int layout = model.getRightSmallLayout();
        // Example: with the right small slot taken, the third game enabled and the left slot free,
        // the game goes on the left. If the third game is disabled or the left slot is taken too,
        // the right small game is replaced.
        if (model.getLayoutState(layout).isOpened && model.isThirdGameEnabled()
                && !model.getLayoutState(model.getLeftSmallLayout()).isOpened) {
            layout = model.getLeftSmallLayout();
        }
        MultipleGamesContract.LayoutState state = model.getLayoutState(layout);
        if (state.isOpened) {
            view.closeGame(layout);
            state.clearState();
        }
        openGame(layout, game);
        placeGame(layout);
    }

    private void placeGame(int layout) {
        // Any layout that is neither big nor right small is placed as left small.
        if (layout == model.getBigLayout()) {
            view.maximizeGame(layout);
        } else if (layout == model.getRightSmallLayout()) {
            view.minimizeGameToRight(layout);
        } else {
            view.minimizeGameToLeft(layout);
        }
    }

    @Override
    public void onLeftSmallGameClicked() {
        int smallLayout = model.getLeftSmallLayout();
        if (!model.getLayoutState(smallLayout).isOpened) {
            return;
        }
        int bigLayout = model.getBigLayout();
        // Roles are swapped before the view calls, so the tapped game is maximized. The former big
        // game, if one was open, shrinks into the left slot and its state is redrawn. A tap on an
        // empty left slot is ignored.
        model.setBigLayout(smallLayout);
        model.setLeftSmallLayout(bigLayout);
        view.maximizeGame(smallLayout);
        if (model.getLayoutState(bigLayout).isOpened) {
            view.minimizeGameToLeft(bigLayout);
            view.updateGameState(bigLayout, model.getLayoutState(bigLayout));
        }
    }

    @Override
    public void onRightSmallGameClicked() {
        int smallLayout = model.getRightSmallLayout();
        if (!model.getLayoutState(smallLayout).isOpened) {
            return;
        }
        int bigLayout = model.getBigLayout();
        // Same swap as on the left side, with the former big game going to the right slot.
        model.setBigLayout(smallLayout);
        model.setRightSmallLayout(bigLayout);
        view.maximizeGame(smallLayout);
        if (model.getLayoutState(bigLayout).isOpened) {
            view.minimizeGameToRight(bigLayout);
            view.updateGameState(bigLayout, model.getLayoutState(bigLayout));
        }
    }

    @Override
    public void onLeftSmallGameCloseClicked() {
        onFinishGame(model.getLeftSmallLayout());
    }

    @Override
    public void onRightSmallGameCloseClicked() {
        onFinishGame(model.getRightSmallLayout());
    }

    @Override
    public void onAutoPlayStarted() {
        // Autoplay is marked on whichever layout currently holds the big role, and the games wheel
        // is shown until autoplay stops.
        model.getBigLayoutState().isAutoPlayInProgress = true;
        view.showGamesWheel();
    }

    @Override
    public void onAutoPlayStopped() {
        model.getBigLayoutState().isAutoPlayInProgress = false;
        view.hideGamesWheel();
    }

    // =============================== Login ===============================

    @Override
    public void onLoggedIn() {
        model.setRealMode(true);
        // The games read the lobby's mode: a game played for fun before the login plays for real.
        lobby.setGameMode(true);
        // Open games switch to the logged-in state and the wheel list is rebuilt. The login timer
        // is fetched now that the player is logged in.
        view.switchGamesToLoginState();
        view.setAvailableMultipleGames(getAvailableGames());
        fetchServerTimeLoginOffset();
    }

    /**
     * The login timer runs for a logged-in player when the licensee and the regulation allow it;
     * otherwise its panel is hidden.
     */
    @Override
    public void fetchServerTimeLoginOffset() {
        // Any earlier subscription is dropped first, so calls from onStart and onLoggedIn leave a
        // single timer subscription.
        loginOffsetSubscription.unsubscribe();
        if (lobby.getUserInfo().isLoggedIn() && lobby.isLoginTimerEnabled() && view.canShowLoginTimer()) {
            loginOffsetSubscription = lobby.getServerTimeLoginOffset()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(view::setLoginTimer, throwable -> {
                        Logger.e(LOG_TAG, "Login time offset is not available", throwable);
                        // Without an offset the regulation panel is hidden, the same as when the
                        // timer is not allowed.
                        view.hideRegulationPanel();
                    });
        } else {
            view.hideRegulationPanel();
        }
    }

    // =============================== Launching other games ===============================

    /**
     * With more than one game open the player confirms first, because the launch closes them all.
     */
    @Override
    public void onLaunchGameInNewScreen(LaunchGameParams launchParams) {
        // The confirmation dialog needs the view to be an Activity; otherwise, or with at most one
        // open game, the launch goes ahead directly. The dialog receives the game id and the
        // analytics parameters as extras.
        if (getNumberOfOpenedGames() > 1 && view instanceof Activity) {
            Bundle extras = new Bundle();
            extras.putString(MultipleGamesActivity.GAME_ID, launchParams.gameId());
            extras.putBundle(MultipleGamesActivity.ANALYTIC_PARAMS, AndroidUtils.mapToBundle(launchParams.getAnalyticsParams()));
            lobby.getCommonDialogs().showLaunchGameConfirmationMessage((Activity) view, extras);
        } else {
            onLaunchGameInNewScreenConfirmed(launchParams);
        }
    }

    @Override
    public void onLaunchGameInNewScreenConfirmed(LaunchGameParams launchParams) {
        // Params that carry only an id get their game info looked up from the lobby before
        // launching.
        if (launchParams.getGameInfo() == null) {
            launchParams.gameInfo(lobby.getLobbyGameInfo(launchParams.gameId()));
        }
        view.launchGameInNewActivity(launchParams);
    }

    // =============================== Queries ===============================

    @Override
    public int getNumberOfOpenedGames() {
        // Counts slots whose state is open, whatever their role.
        int count = 0;
        for (MultipleGamesContract.LayoutState state : model.getLayoutStates().values()) {
            if (state.isOpened) {
                count++;
            }
        }
        return count;
    }

    /**
     * Installed recently played games of the engines the screen can host, without the open ones.
     */
    @Override
    public List<LobbyGameInfo> getAvailableGames() {
        List<LobbyGameInfo> available = new ArrayList<>();
        // Order follows the recently played list. Each game must have one of the accepted engine
        // types, not be open, and be installed.
        for (LobbyGameInfo game : recentlyPlayedGames()) {
            int engine = game.getEngineType();
            if ((engine == 2 || engine == 3 || engine == 4)
                    && !isGameOpened(game.getId())
                    && lobby.isGameInstalled(game.getId())) {
                available.add(game);
            }
        }
        return available;
    }

    private List<LobbyGameInfo> recentlyPlayedGames() {
        // The recently played list is reached through the view's Application. A view that is not
        // an Activity, a missing middle layer or a null list all give an empty list.
        if (view instanceof Activity) {
            Application application = ((Activity) view).getApplication();
            if (application instanceof LobbyApplication && ((LobbyApplication) application).getMiddleLayer() != null) {
                List<LobbyGameInfo> games = ((LobbyApplication) application).getMiddleLayer()
                        .getGameLayer().getRecentlyPlayed().getRecentlyPlayedList();
                if (games != null) {
                    return games;
                }
            }
        }
        return Collections.emptyList();
    }

    private boolean isGameOpened(String gameId) {
        for (MultipleGamesContract.LayoutState state : model.getLayoutStates().values()) {
            // Ids match case-insensitively, and slots without a game id never match.
            if (state.isOpened && state.gameId != null && state.gameId.equalsIgnoreCase(gameId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnyGameBusy() {
        for (Map.Entry<Integer, MultipleGamesContract.LayoutState> entry : model.getLayoutStates().entrySet()) {
            // Busy is counted only for open slots.
            if (entry.getValue().isOpened && entry.getValue().isGameBusy) {
                return true;
            }
        }
        return false;
    }
}
