/*
 * Error type whose constructors only pass codes on to BaseError; without arguments the error code
 * is 0.
 */
package com.bralevo.casino.common.types.game.common.error;

import com.bralevo.system.common.types.api.error.BaseError;

public class GameSuitePendingFeaturesError extends BaseError {

    public GameSuitePendingFeaturesError() {
        this(0);
    }

    public GameSuitePendingFeaturesError(int errorCode) {
        super(errorCode);
    }

    /**
     * Takes commandCode before errorCode, but hands errorCode to BaseError first.
     */
    public GameSuitePendingFeaturesError(int commandCode, int errorCode, String commandName) {
        super(errorCode, commandCode, commandName);
    }

}
