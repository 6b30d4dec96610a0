/*
 * Response message type typed to a UMSGetUrlsInfo payload, with its ID taken from the casino
 * message enum.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.UMSGetUrlsInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class GetURLsResponse extends DataResponseMessage<UMSGetUrlsInfo> {
    public static final int ID = MessagesEnumCasino.CasinoGetURLsResponse.getId();

    public GetURLsResponse() {
        super(ID);
    }
}
