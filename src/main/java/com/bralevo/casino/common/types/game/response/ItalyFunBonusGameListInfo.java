package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.ArrayList;

/**
 * Pairs of game id and game type, flattened: [id1, type1, id2, type2, ...].
 */
public class ItalyFunBonusGameListInfo extends AbstractCasinoGameInfo {
    private ArrayList<String> params;

    public ArrayList<String> getParams() {
        return params;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "ItalyFunBonusGameListInfo [params=" + params + ", " + super.toString() + "]";
    }
}
