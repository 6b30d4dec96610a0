/*
 * Holds a list of broken game strings behind a getter only; with no list set, toString prints
 * brokenGames=null.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class BrokenGamesListInfo extends AbstractCasinoGameInfo {
    private List<String> brokenGames;

    public List<String> getBrokenGames() {
        return brokenGames;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "BrokenGamesListInfo [brokenGames=" + brokenGames + ", " + super.toString() + "]";
    }
}
