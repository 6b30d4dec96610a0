/*
 * An error response that wraps a GameSuitePendingFeaturesError in a DataResponseMessage. It is
 * identified by its own enum id, which stays separate from the matching success response, so
 * handlers registered per class receive only the error.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.error.GameSuitePendingFeaturesError;
import com.bralevo.core.messages.api.DataResponseMessage;

public class GameSuitePendingFeaturesErrorResponse extends DataResponseMessage<GameSuitePendingFeaturesError> {
    public static final int ID = MessagesEnumCasino.CasinoGameSuitePendingFeaturesErrorResponse.getId();

    public GameSuitePendingFeaturesErrorResponse() {
        super(ID);
    }

    public GameSuitePendingFeaturesErrorResponse(GameSuitePendingFeaturesError data) {
        super(ID, data);
    }
}
