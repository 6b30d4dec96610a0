/*
 * Roulette reply payload with no fields of its own; toString only wraps the inherited text in the
 * class name.
 */
package com.bralevo.casino.common.types.game.ro.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class RouletteRemoveCoinInfo extends AbstractCasinoGameInfo {

    @Override
    @GwtIncompatible
    public String toString() {
        return "RouletteRemoveCoinInfo [" + super.toString() + "]";
    }
}
