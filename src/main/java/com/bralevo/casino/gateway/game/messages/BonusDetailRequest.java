/*
 * Request message naming one bonus by its remote id string, set through setRemoteBonusId. It
 * extends RequestMessage directly, so it carries no window id.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;

public class BonusDetailRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoBonusDetailRequest.getId();

    private String remoteBonusId;

    public BonusDetailRequest() {
        super(ID);
    }

    public void setRemoteBonusId(String remoteBonusId) {
        this.remoteBonusId = remoteBonusId;
    }
}
