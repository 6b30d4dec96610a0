/*
 * Stand-in for the game engine (headless, no drawing): a value whose listeners hear of each change.
 */
package com.bralevo.utils.binding;

import com.bralevo.utils.binding.listeners.InvalidationListener;

public interface Observable {

    void addListener(InvalidationListener listener);

    void removeListener(InvalidationListener listener);
}
