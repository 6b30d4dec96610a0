/*
 * Error type that forwards an error code to AbstractCasinoGameError, using 0 when none is given.
 */
package com.bralevo.casino.common.types.game.ro.response;

import com.bralevo.casino.common.types.game.response.AbstractCasinoGameError;

public class RouletteClearBetsError extends AbstractCasinoGameError {
    
    public RouletteClearBetsError() {
        this(0);
    }

    public RouletteClearBetsError(int errorCode) {
        super(errorCode);
    }
    
}
