/*
 * Stand-in for the game engine (headless, no drawing): told when something has loaded.
 */
package com.bralevo.ngm.uicore.common;

public interface LoadHandler<T> {

    void onLoad(T item);
}
