/*
 * Error response typed to UKRealityCheckResponsibleGamingError instead of the plain BaseError used
 * elsewhere, so the reply can carry a dialog id and message alongside the error code.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingError;
import com.bralevo.core.messages.api.DataResponseMessage;

public class UKRealityCheckResponsibleGamingErrorResponse extends DataResponseMessage<UKRealityCheckResponsibleGamingError> {
    public static final int ID = MessagesEnumCasino.CasinoUKRealityCheckResponsibleGamingErrorResponse.getId();

    public UKRealityCheckResponsibleGamingErrorResponse() {
        super(ID);
    }
}
