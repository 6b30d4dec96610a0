/*
 * Reply to a successful UpdateNicknameRequest that carries no payload; only its casino id and umid
 * tell the client that the change went through.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.ResponseMessage;

public class UpdateNicknameResponse extends ResponseMessage {
    public static final int ID = MessagesEnumCasino.CasinoUpdateNicknameResponse.getId();

    public UpdateNicknameResponse() {
        super(ID);
    }
}
