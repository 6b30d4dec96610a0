package com.bralevo.gameplatform.context;

import io.reactivex.Observable;

/**
 * Interface for game busy observable.
 */
public interface IGameBusyInterface {
    /**
     * Returns observable that returns game busy state.
     * @return game busy state observable.
     */
    Observable<Boolean> getBusyObservableRx2();
}
