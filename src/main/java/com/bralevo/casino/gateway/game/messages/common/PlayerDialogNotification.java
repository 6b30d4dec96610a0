/*
 * Gateway notification whose data is a PlayerDialogInfo; ClientTypeResolver registers it under its
 * static casino id, so matching lines are read into this class.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.notification.PlayerDialogInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class PlayerDialogNotification extends DataResponseMessage<PlayerDialogInfo> {
    public static final int ID = MessagesEnumCasino.CasinoPlayerDialogNotification.getId();

    public PlayerDialogNotification() {
        super(ID);
    }
}
