/*
 * Client request with no fields of its own that asks for pending game suite features; only its
 * casino message id goes on the wire.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class GameSuitePendingFeaturesRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoGameSuitePendingFeaturesRequest.getId();

    public GameSuitePendingFeaturesRequest() {
        super(ID);
    }
}
