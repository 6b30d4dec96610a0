package com.bralevo.utils;

/**
 * Accepts or rejects a single value.
 */
public interface Filter<T> {

    boolean accept(T value);
}
