/*
 * Stand-in for the game engine (headless, no drawing): told when an observable changes.
 */
package com.bralevo.utils.binding.listeners;

import com.bralevo.utils.binding.Observable;

public interface InvalidationListener<T extends Observable> {

    void invalidated(T observable);
}
