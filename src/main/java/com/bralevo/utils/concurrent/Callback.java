package com.bralevo.utils.concurrent;

/**
 * Receives the result of an operation that completes later.
 */
public interface Callback<T> {

    void onSuccess(T result);

    /**
     * Told when the operation fails; does nothing unless overridden.
     */
    default void onFailure(Throwable cause) {
    }
}
