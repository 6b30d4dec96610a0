/*
 * Converts between RxJava 1 types in the rx package and RxJava 2 types in io.reactivex, with one
 * create overload per source type. Each overload wraps the source in a bridge class, either
 * returned directly or handed to the RxJava 1 create or unsafeCreate factory.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;

public class RxBridge {

    public static <T> Single<T> create(rx.Single<T> rxCase) {
        return new SingleBridge<>(rxCase);
    }

    public static <T> rx.Single<T> create(Single<T> rxCase) {
        return rx.Single.create(new SingleBridgeRev<T>(rxCase));
    }

    public static <T> Subject<T> create(rx.subjects.Subject<T, T> rxCase) {
        return new SubjectBridge<>(rxCase);
    }

    public static <T> rx.subjects.Subject<T, T> create(Subject<T> rxCase) {
        return SubjectBridgeRev.createWith(rxCase);
    }

    public static <T> Observable<T> create(rx.Observable<T> rxCase) {
        return new ObservableBridge<>(rxCase);
    }

    public static <T> rx.Observable<T> create(Observable<T> rxCase) {
        return rx.Observable.unsafeCreate(new ObservableBridgeRev<T>(rxCase));
    }

    /**
     * A Flowable becomes an RxJava 1 Observable through the same ObservableBridgeRev used for
     * RxJava 2 Observables.
     */
    public static <T> rx.Observable<T> create(Flowable<T> rxCase) {
        return rx.Observable.unsafeCreate(new ObservableBridgeRev<T>(rxCase));
    }

    public static Completable create(rx.Completable rxCase) {
        return new CompletableBridge(rxCase);
    }

    public static rx.Completable create(Completable rxCase) {
        return rx.Completable.create(new CompletableBridgeRev(rxCase));
    }
}
