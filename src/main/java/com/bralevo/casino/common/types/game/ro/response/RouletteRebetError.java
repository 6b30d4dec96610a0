/*
 * Error type that forwards an error code to AbstractCasinoGameError, using 0 when no code is
 * passed.
 */
package com.bralevo.casino.common.types.game.ro.response;

import com.bralevo.casino.common.types.game.response.AbstractCasinoGameError;

public class RouletteRebetError extends AbstractCasinoGameError {

    public RouletteRebetError() {
        this(0);
    }

    public RouletteRebetError(int errorCode) {
        super(errorCode);
    }
    
}
