package com.bralevo.unified.commons.utils.rx;

import io.reactivex.subjects.Subject;

/**
 * An RxJava 1 Subject over an RxJava 2 Subject: events go into the RxJava 2 subject, and
 * subscribers subscribe to it.
 */
final class SubjectBridgeRev<T> extends rx.subjects.Subject<T, T> {

    private final Subject<T> subject;

    private SubjectBridgeRev(Subject<T> subject) {
        super(new ObservableBridgeRev<>(subject));
        this.subject = subject;
    }

    static <T> SubjectBridgeRev<T> createWith(Subject<T> subject) {
        return new SubjectBridgeRev<>(subject);
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public void onNext(T item) {
        subject.onNext(item);
    }

    @Override
    public void onError(Throwable error) {
        subject.onError(error);
    }

    @Override
    public void onCompleted() {
        subject.onComplete();
    }
}
