package com.bralevo.gameplatform.interfaces;

/**
 * Runs work on the game's GL thread.
 */
public interface GLThreadExecutor {

    void runOnGLThread(Runnable runnable);
}
