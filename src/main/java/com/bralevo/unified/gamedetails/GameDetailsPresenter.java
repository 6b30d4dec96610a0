/*
 * Fills the game details view from the game layer, the user service and the repository. The
 * install or download state decides which buttons the view shows, while jackpot, line count and
 * bet-per-line range load asynchronously. onResume opens every subscription and onPause closes
 * them, so the two must be called in pairs. When a game tour is supplied, both play buttons start
 * or run the tour instead of the base presenter's launch.
 */
package com.bralevo.unified.gamedetails;

import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.Utils;

import java.text.DecimalFormat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GameDetailsPresenter extends BasePresenterWithGameItem<GameDetailsContract.View, GameDetailsContract.Navigator>
        implements GameDetailsContract.Presenter {

    /**
     * Number format pattern with two fixed decimals.
     */
    private static final DecimalFormat BET_PER_LINE_FORMATTER = new DecimalFormat("#0.00");

    private final LobbyGameInfo gameInfo;
    private final GameTourModel gameTour;
    /**
     * Holds the jackpot, line and bet-per-line subscriptions. It is rebuilt on each onResume
     * because an RxJava 1 CompositeSubscription that has been unsubscribed cannot take new
     * members.
     */
    private CompositeSubscription detailsSubscriptions;
    /**
     * Holds the user state and game state listeners. It is rebuilt on each onResume for the same
     * reason.
     */
    private CompositeSubscription stateSubscriptions;
    private final Repository repository;
    private final GameLayer gameLayer;
    private final UserService userService;
    private Subscription gameInfoSubscription;
    /**
     * Shared error handler for the detail streams. It logs an enhanced stack trace, so a failing
     * stream leaves its field unshown instead of crashing.
     */
    private final Action1<Throwable> ignoreErrorAction = throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
    /**
     * Kept apart from the composites so that update, called on every game state change, can test
     * it and avoid opening a second progress stream.
     */
    private Subscription gameProgressSubscription;

    public GameDetailsPresenter(GameDetailsContract.View view,
                                GameDetailsContract.Navigator navigator,
                                MiddleLayer middleLayer,
                                LobbyGameInfo gameInfo,
                                GameTourModel gameTour) {
        super(view, navigator, middleLayer, "Game Info");
        this.gameInfo = gameInfo;
        this.gameTour = gameTour;
        repository = middleLayer.getRepository();
        gameLayer = middleLayer.getGameLayer();
        userService = middleLayer.getUserService();
    }

    @Override
    public void onResume() {
        // subscribeToSlotInfo adds to this composite, so it must exist before that call.
        detailsSubscriptions = new CompositeSubscription();
        subscribeToSlotInfo();

        stateSubscriptions = new CompositeSubscription();
        Subscription userStateSubscription = RxBridge.create(userService.getUserStateObservable())
                .subscribe(userState -> {
                    checkVisualState(userState.isLoggedIn, gameLayer.getGameState(gameInfo));
                    if (Utils.isSlotGame(gameInfo)) {
                        subscribeToBetsPerLine();
                    }
                });
        stateSubscriptions.add(userStateSubscription);

        Subscription gameStateSubscription = RxBridge.create(gameLayer.getGameStateObservable())
                .subscribe(stateChangedEvent -> update());
        stateSubscriptions.add(gameStateSubscription);
        // The view is refreshed once right away, so it shows the current state before any event
        // arrives.
        update();
        // This is evaluated once per resume. If the content filter succeeds, availability follows
        // whether the repository knows the game, and any filter error marks the game as
        // unavailable.
        boolean gameExists = middleLayer.getGamesRepository().getGame(gameInfo.getId()) != null;
        gameInfoSubscription = RxBridge.create(middleLayer.getContentFilter().filterItem(gameInfo))
                .subscribe(lobbyGameInfo -> view.setGameIsAvailable(gameExists),
                        throwable -> view.setGameIsAvailable(false));
    }

    @Override
    public void onPause() {
        detailsSubscriptions.unsubscribe();
        stateSubscriptions.unsubscribe();
        unsubsribeFromGameProgress();
        // This is null only when onPause runs before any onResume.
        if (gameInfoSubscription != null)
            gameInfoSubscription.unsubscribe();
    }

    @Override
    public void headerClicked() {
        view.scrollContentUp();
    }

    @Override
    public void onPlayForFunClicked(LobbyGameInfo gameInfo, IGameItemView gameThumbnail) {
        // A tour replaces demo play: the navigator starts the tour instead of launching the game.
        if (gameTour != null) {
            navigator.startGameTour(gameTour);
        } else {
            super.onPlayForFunClicked(gameInfo, gameThumbnail);
        }
    }

    @Override
    public void onPlayForRealClicked(LobbyGameInfo gameInfo, IGameItemView gameThumbnail) {
        if (gameTour != null) {
            // With a tour, the real-money launch still goes to the navigator, together with the
            // tour and the activity options built from the thumbnail.
            navigator.runGame(gameInfo, createGameActivityOptions(gameThumbnail), analyticsParams, gameTour);
        } else {
            super.onPlayForRealClicked(gameInfo, gameThumbnail);
        }
    }

    /**
     * Reads the current user and game state synchronously and re-renders. It also makes sure a
     * download progress stream is open.
     */
    private void update() {
        UserState userState = userService.getUserState();
        GameState gameState = gameLayer.getGameState(gameInfo);
        checkVisualState(userState.isLoggedIn, gameState);
        subscribeToGameProgress();
    }

    /**
     * Shows the smallest and largest bet, or a single value when they are equal. For example, [10,
     * 50, 20] gives min 10 and max 50, so the text is formatMoney(10) + "-" + formatMoney(50).
     */
    private void showBetPerLine(final long[] betPerLineList) {
        long minBPLValue = Long.MAX_VALUE;
        long maxBPLValue = Long.MIN_VALUE;

        for (long bet : betPerLineList) {
            if (bet < minBPLValue)
                minBPLValue = bet;
            if (bet > maxBPLValue)
                maxBPLValue = bet;
        }

        String userCurrency = Utils.getUserCurrency(repository);
        String currencyCode = repository.getUserInfo().getBalanceInfo().getCurrencyId();
        boolean isSymbolPrefix = repository.getCurrencyConfig().getFormatByCurrencyCode(currencyCode).isSymbolPrefix();
        boolean isSymbolSeparatedWithSpace = repository.getCurrencyConfig().getFormatByCurrencyCode(currencyCode).isSymbolSeparatedWithSpace();

        // An empty array leaves both sentinels untouched, so nothing is shown.
        if (minBPLValue < Long.MAX_VALUE && maxBPLValue > Long.MIN_VALUE) {
            String bplStringValue = userService.formatMoney(minBPLValue);

            if (minBPLValue != maxBPLValue) {
                bplStringValue += '-' + userService.formatMoney(maxBPLValue);
            }

            // Every occurrence of the currency text is stripped and then added once, before or
            // after the whole range, according to the currency format.
            bplStringValue = bplStringValue.replace(userCurrency, "");
            if (isSymbolPrefix) {
                bplStringValue = userCurrency + (isSymbolSeparatedWithSpace ? " " : "") + bplStringValue;
            } else {
                bplStringValue = bplStringValue + (isSymbolSeparatedWithSpace ? " " : "") + userCurrency;
            }

            view.showGameBetPerLine(bplStringValue);
        }
    }

    private void checkVisualState(boolean isUserLoggedIn, GameState state) {
        // Downloading and updating show progress. Installed-like states show play buttons that
        // depend on login and demo support. Failed shows an error and then idle, and any unlisted
        // state falls back to idle.
        switch (state) {
            case Downloading:
            case Updating:
                final int downloadingProgress = middleLayer.getGameLayer().getGameDownloadingProgress(gameInfo);
                view.showProgress(downloadingProgress);
                break;

            case Installed:
            case WaitingForUpdate:
            case CheckingUpdate:
                if (isUserLoggedIn) {
                    view.switchToInstalledLoggedInView(gameLayer.isDemoModeLoggedInSupported(gameInfo));
                } else {
                    view.switchToInstalledLoggedOutView(gameLayer.isDemoModeSupported(gameInfo));
                }
                break;
            case Installing:
            case InstallingUpdate:
            case Downloaded:
                view.switchToInstallingView();
                break;
            case Failed:
                view.showDownloadingError();
                view.switchToIdleView();
                break;
            case Deleting:
                view.switchToDeletingView();
                break;
            default:
                view.switchToIdleView();
                break;
        }
    }

    private void subscribeToSlotInfo() {
        // The jackpot stream is subscribed without explicit schedulers, unlike the two streams
        // below.
        detailsSubscriptions.add(RxBridge.create(gameLayer.getSimpleGameJackpotObservable(gameInfo))
                        .subscribe(view::showJackpot, ignoreErrorAction)
        );

        detailsSubscriptions.add(RxBridge.create(gameLayer.getGameLines(gameInfo))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lines -> {
                            // A null or zero line count leaves the lines field unshown.
                            if (lines != null && lines != 0) {
                                view.showGameLines(String.valueOf(lines));
                            }
                        }, ignoreErrorAction)
        );
        subscribeToBetsPerLine();
    }

    private void subscribeToBetsPerLine() {
        // The feature flag chooses between a string already formatted by the game layer and a raw
        // bet array formatted here by showBetPerLine.
        detailsSubscriptions.add(repository.getFeatureConfig().isConfigGameDetailsEnabled()
                ? getFormattedGameBetsGamePerLineFromConfig()
                : getGameBetsPerLine());
    }

    private Subscription getFormattedGameBetsGamePerLineFromConfig() {
        return RxBridge.create(gameLayer.getFormattedBetsPerLine(gameInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(formattedBetsPerLine -> {
                    // An empty or null formatted string leaves the field unshown.
                    if (!TextUtils.isEmpty(formattedBetsPerLine)) {
                        view.showGameBetPerLine(formattedBetsPerLine);
                    }
                }, ignoreErrorAction);
    }

    private Subscription getGameBetsPerLine() {
        return RxBridge.create(gameLayer.getGameBetsPerLine(gameInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBetPerLine, ignoreErrorAction);
    }

    private void subscribeToGameProgress() {
        // The stream is opened only when none is active. Repeated update calls from state events
        // therefore do not stack progress listeners.
        if (gameProgressSubscription == null || gameProgressSubscription.isUnsubscribed()) {
            gameProgressSubscription = RxBridge.create(middleLayer.getGameLayer()
                                    .getGameDownloadProgressObservable(gameInfo))
                            .subscribe(progressEvent -> {
                                        view.showProgress(progressEvent.percentageProgress);
                                    },
                                    ThrowableExtension::printStackTrace);
        }
    }

    private void unsubsribeFromGameProgress() {
        // This is skipped when no stream was opened or it is already closed.
        if (gameProgressSubscription != null && !gameProgressSubscription.isUnsubscribed()) {
            gameProgressSubscription.unsubscribe();
        }
    }
}
