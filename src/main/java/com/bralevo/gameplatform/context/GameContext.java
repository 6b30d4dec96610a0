/*
 * Holds the mutable state of one running game: its activity and optional fragment, UI state, the
 * current game info and several status flags. The busy flag is mirrored into a behaviour subject,
 * so RxJava 1 and RxJava 2 consumers can follow it. The messenger provider arrives later through
 * init, and the balance-freeze state starts as unknown until first set.
 */
package com.bralevo.gameplatform.context;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class GameContext implements IGameBusyInterface {
    private final Activity gameActivity;
    private final Fragment gameFragment;
    private final GameUiState gameUiState;

    private PlatformGameInfo currentGame;
    private boolean isBusy;
    private boolean isAutoPlay;
    private boolean isWaitingLimits;
    private boolean isLoading;
    private IGameMessengerProvider iGameMessengerProvider;
    /**
     * A BehaviorSubject replays its latest value, so each new subscriber immediately receives the
     * current busy state before any later change.
     */
    private Subject<Boolean, Boolean> busySubject;

    /**
     * Stays NOT_AVAILABLE until setFreezeBalanceState is first called; after that it only moves
     * between FREEZE and UNFREEZE and never returns to NOT_AVAILABLE.
     */
    private FreezeBalanceState freezeBalanceState = FreezeBalanceState.NOT_AVAILABLE;

    public GameContext(Activity gameActivity, Fragment gameFragment) {
        this.gameActivity = gameActivity;
        this.gameFragment = gameFragment;
        gameUiState = GameUiState.newInstance();
        isBusy = false;
        isAutoPlay = false;
        isWaitingLimits = false;
        // Unlike the other flags, loading starts true and stays so until setLoading(false) is
        // called.
        isLoading = true;

        busySubject = BehaviorSubject.create();
        // Seeding the subject with false gives subscribers a value even before the first setBusy
        // call, rather than leaving them waiting.
        busySubject.onNext(isBusy);
    }

    public GameContext(Activity gameActivity) {
        // The fragment is null in this form, so getGameFragment returns null for contexts built
        // this way.
        this(gameActivity, null);
    }

    /**
     * Until this is called, getGameMessengerProvider returns null.
     */
    public void init(IGameMessengerProvider iGameMessengerProvider) {
        this.iGameMessengerProvider = iGameMessengerProvider;
    }

    public PlatformGameInfo getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(PlatformGameInfo currentGame) {
        this.currentGame = currentGame;
    }

    public IGameMessengerProvider getGameMessengerProvider() {
        return iGameMessengerProvider;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public Fragment getGameFragment() {
        return gameFragment;
    }

    public GameUiState getGameUiState() {
        return gameUiState;
    }

    public boolean isBusy() {
        return isBusy;
    }

    /**
     * Stores the busy flag and emits it to busy state subscribers.
     * @param isBusy is game busy or not
     */
    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
        // The subject emits on every call, including when the value is unchanged, so subscribers
        // can see the same value twice in a row.
        busySubject.onNext(isBusy);
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public boolean isWaitingLimits() {
        return isWaitingLimits;
    }

    public void setWaitingLimits(boolean isWaitingLimits) {
        this.isWaitingLimits = isWaitingLimits;
    }

    public String getCurrentGameCode() {
        // Returns null when no current game has been set.
        return currentGame != null ? currentGame.getGameCode() : null;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public Observable<Boolean> getBusyObservable() {
        // Hands out the subject itself, typed as an RxJava 1 Observable, so consumers see every
        // later setBusy value.
        return busySubject;
    }

    @Override
    public io.reactivex.Observable<Boolean> getBusyObservableRx2() {
        // Wraps the same busy subject for RxJava 2 consumers through RxBridge, so both observable
        // kinds report identical busy values.
        return RxBridge.create(busySubject);
    }

    public FreezeBalanceState getFreezeBalanceState() {
        return freezeBalanceState;
    }

    public void setFreezeBalanceState(boolean freezeBalanceState) {
        // The boolean maps to FREEZE when true and UNFREEZE when false, leaving NOT_AVAILABLE
        // behind.
        if (freezeBalanceState) {
            this.freezeBalanceState = FreezeBalanceState.FREEZE;
        } else {
            this.freezeBalanceState = FreezeBalanceState.UNFREEZE;
        }
    }

    public enum FreezeBalanceState {
        NOT_AVAILABLE, FREEZE, UNFREEZE
    }
}
