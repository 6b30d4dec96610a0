/*
 * Casino login request built with setters; the class has no getters of its own.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.system.common.types.api.game.GameMode;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.system.gateway.security.authentication.messages.galaxy.OGPSystemBaseLoginRequest;

/**
 * Casino login with a temporary token; the token travels in the base class's token field.
 */
public class LoginRequest extends OGPSystemBaseLoginRequest {
    /**
     * 22001 from MessagesEnum, for code that matches this message by id.
     */
    public static final int ID = MessagesEnum.LoginRequest.getId();

    private String userName;
    private GameMode gameMode;
    private String multiDialogSupport;
    private Boolean getWaitingMessages;

    public LoginRequest() {
        // The cast fixes which base-class constructor receives the null.
        super((Integer) null);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setMultiDialogSupport(String multiDialogSupport) {
        this.multiDialogSupport = multiDialogSupport;
    }

    /**
     * Boolean rather than boolean, so an unset value stays null instead of false.
     */
    public void setGetWaitingMessages(Boolean getWaitingMessages) {
        this.getWaitingMessages = getWaitingMessages;
    }
}
