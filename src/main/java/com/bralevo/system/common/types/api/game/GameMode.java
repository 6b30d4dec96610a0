/*
 * Mode a login request can carry; only real-money play exists.
 */
package com.bralevo.system.common.types.api.game;

public enum GameMode {
    REAL_MONEY
}
