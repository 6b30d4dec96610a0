package com.bralevo.gameplatform.context;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Busy state the game's own UI reports, e.g. while reels spin or a win is shown. A game counts as
 * not busy until it says otherwise.
 */
public class GameUiState {

    private final BehaviorSubject<Boolean> notBusySubject = BehaviorSubject.create(true);

    public static GameUiState newInstance() {
        return new GameUiState();
    }

    private GameUiState() {
    }

    public boolean isGameNotBusy() {
        return notBusySubject.getValue();
    }

    public void setGameNotBusy(boolean notBusy) {
        notBusySubject.onNext(notBusy);
    }

    /**
     * Emits the current state at once and then every change.
     */
    public Observable<Boolean> getNotBusyObservable() {
        return notBusySubject.asObservable();
    }
}
