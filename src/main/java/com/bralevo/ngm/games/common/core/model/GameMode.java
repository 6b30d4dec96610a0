package com.bralevo.ngm.games.common.core.model;

/**
 * Whether the game is played for real money or for fun.
 */
public enum GameMode {
    REAL,
    FOR_FUN
}
