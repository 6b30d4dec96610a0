/*
 * Manages stored games on top of the games repository, the game layer and persisted settings. Most
 * queries start from the repository's removable games; getDownloadedGames narrows these to games
 * in a download, install or update state, and the limit checks, sizes and removal suggestions
 * build on that list. Removal splits games into those that can go now and those still installing,
 * waits on the game layer's state events for the latter, then removes all of them in one pass on
 * an I/O thread. Limit, Wi-Fi-only and auto-removal values are read from and written to Settings
 * on each call.
 */
package com.bralevo.game;

import android.content.Context;

import com.bralevo.game.download.GameState;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GameManagementImpl implements GameManagement {
    /**
     * States in which a game counts as downloaded for limits, sizes and suggestions; Installing
     * and InstallingUpdate are included, so a partly installed game already takes a slot.
     */
    private static final List<GameState> removableStates = Arrays.asList(
            GameState.Installed,
            GameState.Installing,
            GameState.Downloaded,
            GameState.Paused,
            GameState.Downloading,
            GameState.CheckingUpdate,
            GameState.WaitingForUpdate,
            GameState.InstallingUpdate);

    /**
     * Keeps games whose wrapper from GameWrapperFactory reports they can be removed;
     * getRemovableGames applies it for the limit, maximum and downloaded-game queries.
     */
    private GamesRepository.Filter removableGamesFilter = gameInfo -> {
        GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
        return gameWrapper.gameCanBeRemoved();
    };

    private final GameLayer gameLayer;
    private final Context context;
    private final GamesRepository gamesRepository;
    private final Settings settings;
    /**
     * Measured once in the constructor and reused by getTotalSpace and getUsedSpace, whereas free
     * space is queried fresh on each call.
     */
    private long totalInternalMemorySize;

    public GameManagementImpl(Context context, GameLayer gameLayer, GamesRepository gamesRepository, Settings settings) {
        this.context = context;
        this.gameLayer = gameLayer;
        this.gamesRepository = gamesRepository;
        this.settings = settings;
        totalInternalMemorySize = AndroidUtils.getTotalInternalMemorySize(context);
    }

    @Override
    public int getGameLimit() {
        int gameLimit = settings.getGameLimit();
        // A stored -1 resolves to the current number of removable games, so the limit follows the
        // collection; any other stored value is returned as is.
        return gameLimit == -1 ? getRemovableGames().size() : gameLimit;
    }

    @Override
    public int getMinLimit() {
        // Returns 1 when nothing is downloaded, otherwise the downloaded count; for example, 4
        // downloaded games give 4.
        return Math.max(1, getDownloadedGames().size());
    }

    @Override
    public void setGameLimit(int gameLimit) {
        // Clamps to between 1 and the removable count: with 10 removable games, 15 is stored as 10
        // and 0 as 1; with none removable, min gives 0 and max lifts it to 1.
        gameLimit = Math.max(1, Math.min(gameLimit, getRemovableGames().size()));
        settings.setGameLimit(gameLimit);
    }

    @Override
    public List<LobbyGameInfo> getDownloadedGames() {
        List<LobbyGameInfo> games = getRemovableGames();
        List<LobbyGameInfo> filtered = new ArrayList<>();
        for(LobbyGameInfo lobbyGameInfo : games) {
            // Each game's state comes from the game layer at call time, so the list can change
            // between calls as downloads progress.
            if(removableStates.contains(gameLayer.getGameState(lobbyGameInfo))) {
                filtered.add(lobbyGameInfo);
            }
        }
        return filtered;
    }

    @Override
    public boolean checkWifiOnly() {
        // With the Wi-Fi-only setting on and no Wi-Fi connection this is false; with the setting
        // off it is always true.
        return !onWifiOnly() || AndroidUtils.hasWiFiConnection(context);
    }

    @Override
    public boolean checkGameLimit() {
        int downloaded = getDownloadedGames().size();
        int limit = getGameLimit();
        // Strictly less than: with a limit of 3 and 3 downloaded games, no further download is
        // allowed.
        return downloaded < limit;
    }

    @Override
    public long getTotalSpace() {
        return totalInternalMemorySize;
    }

    @Override
    public Single<Long> getDownloadedGamesSize() {
        return getSelectedGamesSize(getDownloadedGames());
    }

    @Override
    public Single<Long> getSelectedGamesSize(List<? extends GameInfo> games) {
        List<Observable<Long>> singles = new ArrayList<>();
        for (GameInfo g : games) {
            singles.add(gameLayer.getDownloadedGameSize(g).toObservable());
        }
        // Without this zero an empty list would make reduce finish with no value and toSingle
        // would fail, so an empty selection reports 0 bytes.
        if (singles.size() == 0) {
            singles.add(Single.just(0L).toObservable());
        }
        // Sizes are summed in whatever order they arrive; a single failed lookup turns the whole
        // total into 0, and the result is delivered on the Android main thread.
        return Observable
                .merge(singles)
                .reduce((size, accumulator) -> size + accumulator)
                .subscribeOn(Schedulers.computation())
                .onErrorReturn(throwable -> 0L)
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public long getFreeSpace() {
        return AndroidUtils.getFreeMemorySpace(context);
    }

    @Override
    public Completable removeGames(List<LobbyGameInfo> games) {
        List<LobbyGameInfo> gamesToRemoveInstantly = new ArrayList<>();
        List<LobbyGameInfo> gamesToWaitInstalling = new ArrayList<>();

        // Games still in Installing or InstallingUpdate are held back so they are not removed
        // mid-install; every other game is removed right away.
        for (LobbyGameInfo gameInfo : games) {
            GameState gameState = gameLayer.getGameState(gameInfo);
            if (gameState == GameState.Installing || gameState == GameState.InstallingUpdate)
                gamesToWaitInstalling.add(gameInfo);
            else
                gamesToRemoveInstantly.add(gameInfo);
        }

        return removeGames(gamesToRemoveInstantly, gamesToWaitInstalling);
    }

    private Completable removeGames(List<LobbyGameInfo> gamesToRemoveInstantly, List<LobbyGameInfo> gamesToWaitInstalling) {
        Completable observable;
        if (gamesToWaitInstalling.isEmpty()) {
            observable = simpleRemoveGames(gamesToRemoveInstantly);
        } else {
            // When some games are still installing, removal waits until waitObservable reports
            // that all have left those states, then removes them together with the immediate ones
            // in one pass.
            observable = waitObservable(gamesToWaitInstalling)
                    .flatMapCompletable(games -> {
                        gamesToRemoveInstantly.addAll(games);
                        return simpleRemoveGames(gamesToRemoveInstantly);
                    });
        }
        // cache makes the removal run once even if the returned Completable is subscribed several
        // times, and later subscribers get the same outcome; the work runs on the I/O scheduler
        // and completion is observed on the main thread.
        return observable
                .cache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Completable simpleRemoveGames(List<LobbyGameInfo> games) {
        // defer and fromAction keep the loop from running until subscription, so building the
        // Completable removes nothing; games are removed one at a time in list order.
        return Completable.defer(() -> Completable.fromAction(() -> {
            for (LobbyGameInfo game : games) {
                gameLayer.removeGame(game);
            }
        }));

    }

    private Observable<List<LobbyGameInfo>> waitObservable(List<LobbyGameInfo> games) {
        // The list passed in is pruned as games finish installing, so this copy keeps the full set
        // to emit once none remain.
        final List<LobbyGameInfo> original = new ArrayList<>(games);
        return Observable.create(new ObservableOnSubscribe<List<LobbyGameInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LobbyGameInfo>> subscriber) {
                // Subscribing to state events before the first check means a change that happens
                // during setup still triggers a recheck.
                Disposable subscription = gameLayer
                        .getGameStateObservable()
                        .subscribe(stateChangedEvent -> checkGamesState(subscriber));
                // Disposing the emitter, which also happens after onComplete, releases the
                // state-event subscription; MainThreadDisposable runs onDispose on the main
                // thread.
                subscriber.setDisposable(new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        subscription.dispose();
                    }
                });
                // Covers games that finished installing before any event arrives; if all did, the
                // observable emits and completes at once.
                checkGamesState(subscriber);
            }

            private void checkGamesState(ObservableEmitter<? super List<LobbyGameInfo>> subscriber) {
                List<LobbyGameInfo> toRemove = new ArrayList<>();
                for (LobbyGameInfo game : games) {
                    GameState gameState = gameLayer.getGameState(game);
                    if (gameState != GameState.Installing && gameState != GameState.InstallingUpdate)
                        toRemove.add(game);
                }
                games.removeAll(toRemove);
                // The isDisposed guard prevents a second emission when state events keep arriving
                // after completion, since the list stays empty.
                if (games.isEmpty() && !subscriber.isDisposed()) {
                    subscriber.onNext(original);
                    subscriber.onComplete();
                }
            }
        });
    }

    @Override
    public long getUsedSpace() {
        // Total minus current free space, so it counts space used by anything on the device, not
        // only games.
        return getTotalSpace() - AndroidUtils.getFreeMemorySpace(context);
    }

    @Override
    public void setAutoRemovingPeriod(int period) {
        settings.setAutoRemovingPeriod(period);
    }

    @Override
    public void setAutoRemovingStatus(boolean status) {
        settings.setAutoRemovingStatus(status);
    }

    @Override
    public int getAutoRemovingPeriod() {
        return settings.getAutoRemovingPeriod();
    }

    @Override
    public boolean getAutoRemovingStatus() {
        return settings.getAutoRemovingStatus();
    }

    @Override
    public List<LobbyGameInfo> getGamesByFilter(GamesRepository.Filter filter) {
        return gamesRepository.getLobbyGames(filter);
    }

    @Override
    public Single<List<LobbyGameInfo>> observeSuggestedForRemovingGames() {
        // Example with a 2-week period and eight downloaded games: the five most recently played
        // are always kept; of the rest, a non-favorite last played 15 days ago (15 / 7 = 2) is
        // suggested, one played 13 days ago (1 week) is not.
        return Observable
                .fromIterable(getDownloadedGames())
                .map(lobbyGameInfo -> {
                    // A zero last played date is replaced on the game object itself with the
                    // installation date, so both the sort and the age filter use it.
                    if (lobbyGameInfo.getLastPlayedDate() == 0) {
                        lobbyGameInfo.setLastPlayedDate(gameLayer.getGameInstallationDate(lobbyGameInfo));
                    }
                    return lobbyGameInfo;
                })
                .sorted((lobbyGameInfo, lobbyGameInfo2) -> lobbyGameInfo2.getLastPlayedDate() > lobbyGameInfo.getLastPlayedDate() ? 1 : -1)
                .skip(5)
                .filter(lobbyGameInfo -> !gameLayer.isFavorite(lobbyGameInfo) && gameHasNotBeenPlayedWeeks(lobbyGameInfo) >= getAutoRemovingPeriod())
                .toList()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns whole calendar days, not milliseconds, from the last played date (or the
     * installation date when that is zero) to now.
     */
    private long gameHasNotBeenPlayedTime(LobbyGameInfo gameInfo) {
        long lastDate = gameInfo.getLastPlayedDate();

        if (lastDate == 0) {
            lastDate = gameLayer.getGameInstallationDate(gameInfo);
        }
        return GameManagementImpl.getTimeDiffDays(lastDate, System.currentTimeMillis());
    }

    /**
     * Counts calendar-day boundaries from compare to nowMillis in the default time zone, positive
     * when compare is earlier; time of day is ignored, so 23:59 to 00:01 the next day is 1.
     */
    public static int getTimeDiffDays(long compare, long nowMillis) {
        Calendar dayToCompare = new GregorianCalendar();
        dayToCompare.setTimeInMillis(compare);
        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(nowMillis);

        int diffDays;
        // Same day of the same year gives 0 however many hours lie between.
        if (dayToCompare.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                dayToCompare.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            diffDays = 0;
        } else {
            Calendar bigger, smaller;
            boolean correctOrder;
            // Each branch pairs bigger, smaller and correctOrder so that, after the subtraction
            // and the optional negation below, the sign matches days from compare to now.
            if (dayToCompare.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
                correctOrder = true;
                bigger = now;
                smaller = dayToCompare;
            } else if (dayToCompare.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
                correctOrder = false;
                bigger = dayToCompare;
                smaller = now;
            } else if (dayToCompare.get(Calendar.DAY_OF_YEAR) > now.get(Calendar.DAY_OF_YEAR)) {
                correctOrder = true;
                bigger = now;
                smaller = dayToCompare;
            } else {
                correctOrder = false;
                bigger = dayToCompare;
                smaller = now;
            }
            diffDays = 0;
            if (now.get(Calendar.YEAR) != dayToCompare.get(Calendar.YEAR)) {
                // Days left in the earlier year plus days elapsed in the later one; from 30
                // December (day 364 of a 365-day year) to 2 January gives 365 - 364 + 2 = 3.
                diffDays = smaller.getActualMaximum(Calendar.DAY_OF_YEAR) - smaller.get(Calendar.DAY_OF_YEAR);  //exc curr year; calc diff .
                diffDays += bigger.get(Calendar.DAY_OF_YEAR); //incl cur yr

                // add the days of every full year in between
                Calendar cal = Calendar.getInstance();
                // Each full year strictly between the two adds its own length, 365 or 366, read
                // from a calendar set to that year.
                for (int i = smaller.get(Calendar.YEAR) + 1; i < bigger.get(Calendar.YEAR); i++) {
                    cal.set(Calendar.YEAR, i);
                    diffDays += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
            } else {
                // Within one year, plain day-of-year subtraction: day 40 to day 45 gives 5 once
                // the sign is applied.
                diffDays = bigger.get(Calendar.DAY_OF_YEAR) - smaller.get(Calendar.DAY_OF_YEAR);
            }
            if (!correctOrder) diffDays = diffDays * (-1);
        }
        return diffDays;
    }

    private long gameHasNotBeenPlayedWeeks(LobbyGameInfo gameInfo) {
        // Integer division truncates: 13 days is 1 week, 14 days is 2.
        return gameHasNotBeenPlayedTime(gameInfo) / 7;
    }

    @Override
    public int getMaxLimit() {
        // Equals the removable count, the same bound setGameLimit clamps to and the value
        // getGameLimit returns when the stored limit is -1.
        return getRemovableGames().size();
    }

    @Override
    public boolean onWifiOnly() {
        return settings.isWifiUpdateOnly();
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        settings.setWifiUpdateOnly(wifiOnly);
    }

    private List<LobbyGameInfo> getRemovableGames() {
        // Queries the repository on every call, so counts taken by separate calls can differ if
        // the games change in between.
        return gamesRepository.getLobbyGames(removableGamesFilter);
    }
}
