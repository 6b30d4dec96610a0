/*
 * Adapts an RxJava 2 Completable to RxJava 1 as an OnSubscribe: each call subscribes the source
 * once and relays completion and errors without filtering.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import rx.CompletableSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Subscribes an RxJava 1 CompletableSubscriber to an RxJava 2 Completable; unsubscribing disposes
 * it.
 */
final class CompletableBridgeRev implements rx.Completable.OnSubscribe {

    private final Completable source;

    CompletableBridgeRev(Completable source) {
        this.source = source;
    }

    @Override
    public void call(final CompletableSubscriber subscriber) {
        source.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The RxJava 2 Disposable is wrapped as an RxJava 1 Subscription and handed to the
                // subscriber, so unsubscribing from the RxJava 1 side disposes the source.
                subscriber.onSubscribe(Subscriptions.create(disposable::dispose));
            }

            @Override
            public void onComplete() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable error) {
                subscriber.onError(error);
            }
        });
    }
}
