package com.bralevo.utils.concurrent;

/**
 * Receives the result of an operation that completes later.
 */
public interface Callback<T> {

    void onSuccess(T result);
}
