/*
 * Info payload with an int result, a long credit and an optional Integer multiplier.
 */
package com.bralevo.casino.common.types.game.ro.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class RouletteResultInfo extends AbstractCasinoGameInfo {

    /**
     * The result and credit fields are primitives that read 0 when never set, so an unset value
     * looks the same as a real 0. Only the multiplier can be null.
     */
    private int result;
    private long credit;
    private Integer multiplier;

    public int getResult() {
        return result;
    }

    public long getCredit() {
        return credit;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(Integer multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * For result 17, credit 100 and no multiplier, this gives RouletteResultInfo [result=17,
     * credit=100, multiplier=null, followed by the parent's text].
     */
    @Override
    @GwtIncompatible
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RouletteResultInfo [result=");
        builder.append(result);
        builder.append(", credit=");
        builder.append(credit);
        builder.append(", multiplier=");
        builder.append(multiplier);
        builder.append(", ").append(super.toString());
        builder.append("]");
        return builder.toString();
    }

}
