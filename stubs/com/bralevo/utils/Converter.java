/*
 * Stand-in for the game engine (headless, no drawing): turns one value into another.
 */
package com.bralevo.utils;

public interface Converter<F, T> {

    T convert(F data);
}
