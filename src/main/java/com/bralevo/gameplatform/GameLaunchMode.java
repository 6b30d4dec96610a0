package com.bralevo.gameplatform;

/**
 * How a native game runs: for real money, for fun while logged out, or for fun while logged in.
 */
public enum GameLaunchMode {
    REAL_MODE,
    FUN_MODE,
    FUN_IN_REAL_MODE
}
