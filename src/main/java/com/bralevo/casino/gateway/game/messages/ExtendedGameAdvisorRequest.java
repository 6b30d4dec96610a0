/*
 * Request message with a session token, a version and a game code, each set through its own
 * setter.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class ExtendedGameAdvisorRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoExtendedGameAdvisorRequest.getId();

    private String sessionToken;
    /**
     * Boxed Long, so an unset version stays null rather than defaulting to 0 as a primitive long
     * would.
     */
    private Long version;
    private String gameCode;

    public ExtendedGameAdvisorRequest() {
        super(ID);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
