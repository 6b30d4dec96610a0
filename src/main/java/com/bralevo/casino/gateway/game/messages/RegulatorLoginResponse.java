/*
 * Response message type carrying a RegulatorLoginInfo payload with its codes, date and transfer
 * totals; only the message ID is set here.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class RegulatorLoginResponse extends DataResponseMessage<RegulatorLoginInfo> {
    public static final int ID = MessagesEnumCasino.CasinoRegulatorLoginResponse.getId();

    public RegulatorLoginResponse() {
        super(ID);
    }
}
