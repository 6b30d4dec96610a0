/*
 * Holds free-spin bonus coin sizes as strings, unlike GameLimitsInfo, which keeps its coin sizes
 * as Long values; only a getter exposes the list.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class FreeSpinsBonusCoinsizeInfo extends AbstractCasinoGameInfo {
    private List<String> fsbCoinsize;

    public List<String> getFsbCoinsize() {
        return fsbCoinsize;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "FreeSpinsBonusCoinsizeInfo [fsbCoinsize=" + fsbCoinsize + ", " + super.toString() + "]";
    }
}
