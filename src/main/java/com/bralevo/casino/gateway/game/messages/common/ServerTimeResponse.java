/*
 * Holds the gateway's time as a ServerTimeInfo, read through its getter. The class has no setter,
 * so nothing in it sets serverTimeInfo, and the field stays null until it is filled when the line
 * is read.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.system.common.types.api.time.ServerTimeInfo;

/**
 * Reply to ServerTimeRequest.
 */
public class ServerTimeResponse extends ResponseMessage {
    public static final int ID = MessagesEnumCasino.CasinoServerTimeResponse.getId();

    private ServerTimeInfo serverTimeInfo;

    public ServerTimeResponse() {
        super(ID);
    }

    public ServerTimeInfo getServerTimeInfo() {
        return serverTimeInfo;
    }

    @Override
    public String toString() {
        // Uses the same bracket format as ResponseMessage.toString and adds serverTimeInfo, so
        // logs show the time that was received.
        return "ServerTimeResponse [ID=" + ID + ", umid=" + umid + ", serverTimeInfo=" + serverTimeInfo + "]";
    }
}
