package com.bralevo.gameplatform.context;

/**
 * Called with the arguments of a game request the platform listens for.
 */
public interface ResponseCallback {

    void onEvent(Object... args);
}
