/*
 * Adapts an RxJava 1 Completable to RxJava 2: each RxJava 2 subscription makes one subscription to
 * the source and forwards completion and errors as they are. The RxJava 1 Subscription handed to
 * onSubscribe becomes the observer's Disposable, so the observer's dispose reaches the source.
 */
package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import rx.CompletableSubscriber;
import rx.Subscription;

/**
 * An RxJava 2 Completable that subscribes to an RxJava 1 Completable; disposing unsubscribes it.
 */
final class CompletableBridge extends Completable {

    private final rx.Completable source;

    CompletableBridge(rx.Completable source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        // unsafeSubscribe attaches the subscriber directly, without RxJava 1's safe wrapper, so
        // terminal events pass straight through.
        source.unsafeSubscribe(new CompletableSubscriber() {
            @Override
            public void onCompleted() {
                observer.onComplete();
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }

            @Override
            public void onSubscribe(final Subscription subscription) {
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        subscription.unsubscribe();
                    }

                    @Override
                    public boolean isDisposed() {
                        return subscription.isUnsubscribed();
                    }
                });
            }
        });
    }
}
