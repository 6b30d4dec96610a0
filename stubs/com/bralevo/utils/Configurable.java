/*
 * Stand-in for the game engine (headless, no drawing): an object set up from a config.
 */
package com.bralevo.utils;

public interface Configurable<T> {

    void setup(T cfg);
}
