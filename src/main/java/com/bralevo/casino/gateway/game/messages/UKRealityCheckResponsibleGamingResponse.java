/*
 * Response message type typed to UKRealityCheckResponsibleGamingInfo, the counterpart of the error
 * response type; both payloads hold dialogId and message fields.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class UKRealityCheckResponsibleGamingResponse extends DataResponseMessage<UKRealityCheckResponsibleGamingInfo> {
    public static final int ID = MessagesEnumCasino.CasinoUKRealityCheckResponsibleGamingResponse.getId();

    public UKRealityCheckResponsibleGamingResponse() {
        super(ID);
    }
}
