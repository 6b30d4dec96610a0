/*
 * Response message type carrying a DialogMessageInfo payload; the no-argument constructor only
 * sets the enum-derived message ID.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.DialogMessageInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class DialogMessageResponse extends DataResponseMessage<DialogMessageInfo> {
    public static final int ID = MessagesEnumCasino.CasinoDialogMessageResponse.getId();

    public DialogMessageResponse() {
        super(ID);
    }
}
