/*
 * Adapts either an RxJava 2 Observable or Flowable to RxJava 1: each call subscribes the held
 * source once and relays its events. Cancellation flows back because the upstream Disposable or
 * Subscription is added to the subscriber, so unsubscribing disposes or cancels the source. Both
 * branches use the same event guards and differ only in how demand is handled.
 */
package com.bralevo.unified.commons.utils.rx;

import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Subscribes an RxJava 1 Subscriber to an RxJava 2 Observable or Flowable. The caller creates the
 * rx.Observable with unsafeCreate, so nothing is passed on after the subscriber has unsubscribed
 * or after a terminal event. A Flowable gets the subscriber's requests; an Observable emits
 * without backpressure.
 */
final class ObservableBridgeRev<T> implements rx.Observable.OnSubscribe<T> {

    /**
     * Exactly one of these two fields is non-null, set by the constructor used; call picks its
     * branch by testing observable.
     */
    private final Observable<T> observable;
    private final Flowable<T> flowable;

    ObservableBridgeRev(Observable<T> observable) {
        this.observable = observable;
        this.flowable = null;
    }

    ObservableBridgeRev(Flowable<T> flowable) {
        this.observable = null;
        this.flowable = flowable;
    }

    @Override
    public void call(final Subscriber<? super T> subscriber) {
        if (observable != null) {
            observable.subscribe(new Observer<T>() {
                // Declared inside the anonymous observer, so each call to call gets its own flag.
                private boolean done;

                @Override
                public void onSubscribe(Disposable disposable) {
                    // Adding keeps any Subscriptions the subscriber already holds; if the
                    // subscriber is already unsubscribed, add unsubscribes the new one at once,
                    // disposing the source.
                    subscriber.add(Subscriptions.create(disposable::dispose));
                }

                @Override
                public void onNext(T item) {
                    if (!done && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (!done && !subscriber.isUnsubscribed()) {
                        done = true;
                        subscriber.onError(error);
                    }
                }

                @Override
                public void onComplete() {
                    if (!done && !subscriber.isUnsubscribed()) {
                        done = true;
                        subscriber.onCompleted();
                    }
                }
            });
        } else {
            flowable.subscribe(new FlowableSubscriber<T>() {
                private boolean done;

                @Override
                public void onSubscribe(final Subscription subscription) {
                    subscriber.add(Subscriptions.create(subscription::cancel));
                    // The producer passes each request on, e.g. a subscriber asking for 10 items
                    // lets the Flowable send at most 10 more. Without it the Flowable would get no
                    // request and send nothing; a subscriber that has made no request of its own
                    // gets an unbounded one when the producer is set.
                    subscriber.setProducer(requested -> {
                        // Reactive Streams treats a request of zero or less as a protocol error,
                        // so such requests are skipped.
                        if (requested > 0) {
                            subscription.request(requested);
                        }
                    });
                }

                @Override
                public void onNext(T item) {
                    if (!done && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (!done && !subscriber.isUnsubscribed()) {
                        done = true;
                        subscriber.onError(error);
                    }
                }

                @Override
                public void onComplete() {
                    if (!done && !subscriber.isUnsubscribed()) {
                        done = true;
                        subscriber.onCompleted();
                    }
                }
            });
        }
    }
}
