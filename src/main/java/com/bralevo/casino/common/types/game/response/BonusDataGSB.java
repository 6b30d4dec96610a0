/*
 * Wraps one list of game codes behind a getter only. toString prints it, for example BonusDataGSB
 * [gameCodes=[x, y]], or gameCodes=null when unset.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;
import java.util.List;

public class BonusDataGSB implements Serializable {
    private List<String> gameCodes;

    public List<String> getGameCodes() {
        return gameCodes;
    }

    @Override
    public String toString() {
        return "BonusDataGSB [gameCodes=" + gameCodes + "]";
    }
}
