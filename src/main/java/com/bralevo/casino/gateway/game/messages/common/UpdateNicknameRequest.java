/*
 * Client request that asks to change the player's nickname; the new name goes in through
 * setNickname, the setter a @BindToMethod has to name.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class UpdateNicknameRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoUpdateNicknameRequest.getId();

    private String nickname;

    public UpdateNicknameRequest() {
        super(ID);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
