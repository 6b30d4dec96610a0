package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.requests.IGameRequest;
import com.bralevo.core.messages.api.RequestMessage;

/**
 * A request of a game window; the network layer stamps the game's window id on it before sending.
 */
public abstract class AbstractGameRequest extends RequestMessage implements IGameRequest {

    private String windowId;

    protected AbstractGameRequest(int id) {
        super(id);
    }

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }
}
