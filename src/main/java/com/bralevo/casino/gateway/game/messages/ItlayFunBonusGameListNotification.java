/*
 * Notification type with an ItalyFunBonusGameListInfo payload. Its ID comes from the
 * CasinoItalyFunBonusGameListNotification enum constant, read once at class initialisation.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.ItalyFunBonusGameListInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class ItlayFunBonusGameListNotification extends DataResponseMessage<ItalyFunBonusGameListInfo> {
    public static final int ID = MessagesEnumCasino.CasinoItalyFunBonusGameListNotification.getId();

    public ItlayFunBonusGameListNotification() {
        super(ID);
    }
}
