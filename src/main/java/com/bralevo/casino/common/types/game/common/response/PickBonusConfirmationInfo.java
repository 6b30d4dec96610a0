/*
 * Info payload that holds one picked index, which is null until setPickedIndex is called. It
 * relies on the implicit no-argument constructor.
 */
package com.bralevo.casino.common.types.game.common.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class PickBonusConfirmationInfo extends AbstractCasinoGameInfo {

    private Integer pickedIndex;

    public Integer getPickedIndex() {
        return pickedIndex;
    }

    public void setPickedIndex(Integer pickedIndex) {
        this.pickedIndex = pickedIndex;
    }

    /**
     * For index 3 this returns PickBonusConfirmationInfo [pickedIndex=3].
     */
    @Override
    @GwtIncompatible
    public String toString() {
        return "PickBonusConfirmationInfo [pickedIndex=" + pickedIndex +"]";
    }

}
