/*
 * A plain ResponseMessage rather than a DataResponseMessage, so this type declares no payload
 * type; it only fixes the ID.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.ResponseMessage;

public class CasinoAlertNotification extends ResponseMessage {
    public static final int ID = MessagesEnumCasino.CasinoAlertNotification.getId();

    public CasinoAlertNotification() {
        super(ID);
    }
}
