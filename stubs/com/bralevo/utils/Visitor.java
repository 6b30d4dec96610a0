/*
 * Stand-in for the game engine (headless, no drawing): visits items one by one; the result tells
 * whether to go on.
 */
package com.bralevo.utils;

public interface Visitor<T> {

    enum Result {
        CONTINUE, BREAK
    }

    Result visit(T item);
}
