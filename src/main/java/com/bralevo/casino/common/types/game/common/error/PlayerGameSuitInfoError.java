/*
 * Error type that only forwards codes to BaseError; without arguments the error code is 0.
 */
package com.bralevo.casino.common.types.game.common.error;

import com.bralevo.system.common.types.api.error.BaseError;

public class PlayerGameSuitInfoError extends BaseError {

    public PlayerGameSuitInfoError() {
        this(0);
    }

    public PlayerGameSuitInfoError(int errorCode) {
        super(errorCode);
    }

    /**
     * The parameter order differs from BaseError's, which receives errorCode first.
     */
    public PlayerGameSuitInfoError(int commandCode, int errorCode, String commandName) {
        super(errorCode, commandCode, commandName);
    }

}
