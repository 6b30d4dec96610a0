package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

/**
 * An error of the game server; a fatal one ends the game.
 */
public class ErrorNotification extends DataResponseMessage<ErrorNotificationInfo> {
    public static final int ID = MessagesEnumCasino.CasinoErrorNotification.getId();

    private boolean isFatal;

    public ErrorNotification() {
        super(ID);
    }

    public boolean isFatal() {
        return isFatal;
    }
}
