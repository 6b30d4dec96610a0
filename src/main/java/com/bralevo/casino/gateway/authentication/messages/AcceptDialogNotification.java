/*
 * Message type carrying an AcceptDialogInfo payload. Its ID is read from the casino message enum
 * when the class initialises, so it is not a compile-time constant.
 */
package com.bralevo.casino.gateway.authentication.messages;

import com.bralevo.casino.common.types.authentication.notification.AcceptDialogInfo;
import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.DataResponseMessage;

public class AcceptDialogNotification extends DataResponseMessage<AcceptDialogInfo> {
    public static final int ID = MessagesEnumCasino.CasinoAcceptDialogNotification.getId();

    public AcceptDialogNotification() {
        super(ID);
    }
}
