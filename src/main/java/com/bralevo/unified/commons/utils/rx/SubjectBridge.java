package com.bralevo.unified.commons.utils.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

/**
 * An RxJava 2 Subject over an RxJava 1 Subject: events go into the RxJava 1 subject, and
 * observers subscribe to it.
 */
final class SubjectBridge<T> extends Subject<T> {

    private final rx.subjects.Subject<T, T> subject;
    private volatile boolean completed;
    private volatile Throwable error;

    SubjectBridge(rx.subjects.Subject<T, T> subject) {
        this.subject = subject;
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return error != null;
    }

    @Override
    public boolean hasComplete() {
        return completed;
    }

    @Override
    public Throwable getThrowable() {
        return error;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        new ObservableBridge<>(subject).subscribe(observer);
    }

    /**
     * Upstream disposables are ignored, like those of an RxJava 2 subject that is not terminated.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
        if (completed || error != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onNext(T item) {
        subject.onNext(item);
    }

    @Override
    public void onError(Throwable throwable) {
        error = throwable;
        subject.onError(throwable);
    }

    @Override
    public void onComplete() {
        completed = true;
        subject.onCompleted();
    }
}
