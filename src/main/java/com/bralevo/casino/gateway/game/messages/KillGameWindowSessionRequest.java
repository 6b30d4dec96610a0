/*
 * Request naming a game code and a window id. It extends RequestMessage directly and holds its own
 * windowId field, so it is not an AbstractGameRequest or an IGameRequest.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class KillGameWindowSessionRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoKillGameWindowSessionRequest.getId();

    private String gameCode;
    private String windowId;

    public KillGameWindowSessionRequest() {
        super(ID);
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }
}
