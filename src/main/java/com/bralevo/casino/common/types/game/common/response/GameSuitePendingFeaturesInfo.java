/*
 * Info payload that carries pending-feature data as one JSON string, which the class neither
 * parses nor checks.
 */
package com.bralevo.casino.common.types.game.common.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class GameSuitePendingFeaturesInfo extends AbstractCasinoGameInfo {

    /**
     * The class gives no default, so this stays null until set.
     */
    private String pendingFeaturesJson;

    public GameSuitePendingFeaturesInfo() {
    }

    public String getPendingFeaturesJson() {
        return pendingFeaturesJson;
    }

    public void setPendingFeaturesJson(String pendingFeaturesJson) {
        this.pendingFeaturesJson = pendingFeaturesJson;
    }

    /**
     * Wraps the value in single quotes, so a value of {} gives
     * GameSuitePendingFeaturesInfo{pendingFeaturesJson='{}'}.
     */
    @Override
    @GwtIncompatible
    public String toString() {
        final StringBuilder sb = new StringBuilder("GameSuitePendingFeaturesInfo{");
        sb.append("pendingFeaturesJson='").append(pendingFeaturesJson).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
