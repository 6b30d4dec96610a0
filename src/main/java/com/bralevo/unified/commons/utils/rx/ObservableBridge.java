/*
 * Adapts an RxJava 1 Observable to RxJava 2 by subscribing one rx.Subscriber per observer and
 * forwarding each event unchanged. It reuses SingleBridge.SubscriptionDisposable, since an
 * rx.Subscriber is itself an RxJava 1 Subscription.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * An RxJava 2 Observable that subscribes to an RxJava 1 Observable; disposing unsubscribes it.
 * Items are requested without limit.
 */
final class ObservableBridge<T> extends Observable<T> {

    private final rx.Observable<T> source;

    ObservableBridge(rx.Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final Observer<? super T> observer) {
        rx.Subscriber<T> subscriber = new rx.Subscriber<T>() {
            @Override
            public void onNext(T item) {
                observer.onNext(item);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }

            @Override
            public void onCompleted() {
                observer.onComplete();
            }
        };
        // The Disposable goes to the observer before the source is subscribed, so the observer can
        // dispose before any item arrives.
        observer.onSubscribe(new SingleBridge.SubscriptionDisposable(subscriber));
        source.subscribe(subscriber);
    }
}
