/*
 * Server time reply, id 23513, one above the request id 23512.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.system.common.types.api.time.ServerTimeInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * Reply to LiveServerTimeRequestMessage.
 */
public class ServerTimeResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.ServerTimeResponse.getId();

    /**
     * Null until filled in; the time inside is text the caller parses.
     */
    private ServerTimeInfo serverTimeInfo;

    public ServerTimeResponse() {
        super(ID);
    }

    public ServerTimeInfo getServerTimeInfo() {
        return serverTimeInfo;
    }

    @Override
    public String toString() {
        return "ServerTimeResponse [ID=" + ID + ", umid=" + umid + ", serverTimeInfo=" + serverTimeInfo + "]";
    }
}
