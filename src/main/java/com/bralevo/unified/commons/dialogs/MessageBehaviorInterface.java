package com.bralevo.unified.commons.dialogs;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Exposes whether a message is on screen, e.g. for views that make room for it.
 */
public interface MessageBehaviorInterface {

    BehaviorSubject<Boolean> getBehavior();
}
