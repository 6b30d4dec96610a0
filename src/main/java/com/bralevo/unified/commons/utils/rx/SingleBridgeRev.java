/*
 * Adapts an RxJava 2 Single to RxJava 1: each call subscribes the source once and passes its value
 * or error on.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import rx.SingleSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Subscribes an RxJava 1 SingleSubscriber to an RxJava 2 Single; unsubscribing disposes it.
 */
final class SingleBridgeRev<T> implements rx.Single.OnSubscribe<T> {

    private final Single<T> source;

    SingleBridgeRev(Single<T> source) {
        this.source = source;
    }

    @Override
    public void call(final SingleSubscriber<? super T> subscriber) {
        source.subscribe(new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Adding the Disposable to the subscriber makes unsubscribing dispose the source;
                // if the subscriber is already unsubscribed, the add disposes it at once.
                subscriber.add(Subscriptions.create(disposable::dispose));
            }

            @Override
            public void onSuccess(T value) {
                // A value that arrives after the subscriber unsubscribed is dropped; errors are
                // checked in the same way.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onSuccess(value);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(error);
                }
            }
        });
    }
}
