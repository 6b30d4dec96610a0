package com.bralevo.ngm.games.common4.core.model;

/**
 * Whether the game is played for real money or for fun.
 */
public enum GameMode {
    REAL,
    FOR_FUN
}
