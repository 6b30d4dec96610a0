/*
 * Gives casino game payloads a common Serializable base; subclasses append its fixed toString text
 * after their own fields through super.toString().
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;

import java.io.Serializable;

/**
 * Base of the casino game payloads.
 */
public abstract class AbstractCasinoGameInfo implements Serializable {

    @Override
    @GwtIncompatible
    public String toString() {
        return "AbstractCasinoGameInfo []";
    }
}
