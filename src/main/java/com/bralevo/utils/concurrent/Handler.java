package com.bralevo.utils.concurrent;

/**
 * Handles one value or event.
 */
public interface Handler<T> {

    void handle(T value);
}
