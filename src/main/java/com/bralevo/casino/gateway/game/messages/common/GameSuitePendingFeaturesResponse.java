/*
 * A success response that carries GameSuitePendingFeaturesInfo as its DataResponseMessage payload.
 * ID is read once from the casino message enum, and both constructors pass it to the superclass.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.response.GameSuitePendingFeaturesInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class GameSuitePendingFeaturesResponse extends DataResponseMessage<GameSuitePendingFeaturesInfo> {
    public static final int ID = MessagesEnumCasino.CasinoGameSuitePendingFeaturesResponse.getId();

    public GameSuitePendingFeaturesResponse() {
        super(ID);
    }

    public GameSuitePendingFeaturesResponse(GameSuitePendingFeaturesInfo data) {
        super(ID, data);
    }
}
