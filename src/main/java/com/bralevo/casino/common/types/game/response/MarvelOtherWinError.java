/*
 * Deprecated error type that only forwards an error code to AbstractCasinoGameError, using 0 when
 * none is given.
 */
package com.bralevo.casino.common.types.game.response;

@Deprecated
public class MarvelOtherWinError extends AbstractCasinoGameError {

    private static final long serialVersionUID = -3215880660713019243L;

    public MarvelOtherWinError(int errorCode) {
        super(errorCode);
    }

    public MarvelOtherWinError() {
        this(0);
    }

}
