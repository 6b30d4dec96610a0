package com.bralevo.casino.common.types.game.response;

import com.bralevo.system.common.types.api.error.BaseError;

/**
 * Base of the casino game error payloads.
 */
public abstract class AbstractCasinoGameError extends BaseError {

    public AbstractCasinoGameError(int errorCode) {
        super(errorCode);
    }
}
