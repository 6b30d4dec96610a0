/*
 * Pushed message with id 22008 that carries the player's nickname.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.system.common.types.api.security.authentication.NicknameInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * The player's nickname, pushed after login; an empty nickname means none is set yet.
 */
public class NicknameNotification extends ResponseMessage {
    public static final int ID = MessagesEnum.NicknameNotification.getId();

    /**
     * Null until filled in; getNicknameInfo then returns null rather than an empty holder.
     */
    private NicknameInfo nicknameInfo;

    public NicknameNotification() {
        super(ID);
    }

    public NicknameInfo getNicknameInfo() {
        return nicknameInfo;
    }

    @Override
    public String toString() {
        // Includes the message id and umid with the payload.
        return "NicknameNotification [ID=" + ID + ", umid=" + umid + ", nicknameInfo=" + nicknameInfo + "]";
    }
}
