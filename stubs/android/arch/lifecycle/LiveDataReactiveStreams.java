/*
 * Stand-in for android.arch.lifecycle.LiveDataReactiveStreams (android.arch.lifecycle:reactivestreams,
 * not served by any registry): fromPublisher gives a LiveData that is subscribed to the Publisher
 * while it has active observers and posts each item as its value. The subscription is cancelled when
 * the last active observer goes; an error from the Publisher is thrown on the main thread.
 */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public final class LiveDataReactiveStreams {

    private LiveDataReactiveStreams() {
    }

    public static <T> LiveData<T> fromPublisher(Publisher<T> publisher) {
        return new PublisherLiveData<>(publisher);
    }

    private static final class PublisherLiveData<T> extends LiveData<T> {

        private final Publisher<T> publisher;
        private final AtomicReference<LiveDataSubscriber> subscriber = new AtomicReference<>();

        PublisherLiveData(Publisher<T> publisher) {
            this.publisher = publisher;
        }

        @Override
        protected void onActive() {
            super.onActive();
            LiveDataSubscriber s = new LiveDataSubscriber();
            subscriber.set(s);
            publisher.subscribe(s);
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            LiveDataSubscriber s = subscriber.getAndSet(null);
            if (s != null) {
                s.cancel();
            }
        }

        final class LiveDataSubscriber extends AtomicReference<Subscription> implements Subscriber<T> {

            @Override
            public void onSubscribe(Subscription subscription) {
                if (compareAndSet(null, subscription)) {
                    subscription.request(Long.MAX_VALUE);
                } else {
                    subscription.cancel();
                }
            }

            @Override
            public void onNext(T item) {
                // Unlike the AndroidX class, whose onNext posts every item, this stub drops items
                // that arrive after this subscriber has been replaced or cleared.
                if (subscriber.get() == this) {
                    postValue(item);
                }
            }

            @Override
            public void onError(Throwable error) {
                subscriber.compareAndSet(this, null);
                new Handler(Looper.getMainLooper()).post(() -> {
                    throw new RuntimeException("LiveData does not handle errors. Errors from publishers "
                            + "should be handled upstream and propagated as state", error);
                });
            }

            @Override
            public void onComplete() {
                subscriber.compareAndSet(this, null);
            }

            void cancel() {
                // A Subscription that arrives after cancel is cancelled in onSubscribe, unlike
                // AndroidX, which cancels only one already received.
                Subscription subscription = getAndSet(CANCELLED);
                if (subscription != null && subscription != CANCELLED) {
                    subscription.cancel();
                }
            }
        }
    }

    private static final Subscription CANCELLED = new Subscription() {
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
        }
    };
}
