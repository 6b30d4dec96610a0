/*
 * Adapts an RxJava 1 Single to RxJava 2 with one rx.SingleSubscriber per observer, and defines
 * SubscriptionDisposable, which ObservableBridge also uses to expose an RxJava 1 subscriber as a
 * Disposable.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava 2 Single that subscribes to an RxJava 1 Single; disposing unsubscribes it.
 */
final class SingleBridge<T> extends Single<T> {

    private final rx.Single<T> source;

    SingleBridge(rx.Single<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        rx.SingleSubscriber<T> subscriber = new rx.SingleSubscriber<T>() {
            @Override
            public void onSuccess(T value) {
                observer.onSuccess(value);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        };
        // The observer gets its Disposable before the source is subscribed, so it can dispose
        // before the value arrives.
        observer.onSubscribe(new SubscriptionDisposable(subscriber));
        source.subscribe(subscriber);
    }

    /**
     * A Disposable over an RxJava 1 Subscription.
     */
    static final class SubscriptionDisposable implements Disposable {

        private final rx.Subscription subscription;

        SubscriptionDisposable(rx.Subscription subscription) {
            this.subscription = subscription;
        }

        @Override
        public void dispose() {
            subscription.unsubscribe();
        }

        @Override
        public boolean isDisposed() {
            // Reads the RxJava 1 state directly, so an unsubscribe made on the RxJava 1 side also
            // shows as disposed.
            return subscription.isUnsubscribed();
        }
    }
}
