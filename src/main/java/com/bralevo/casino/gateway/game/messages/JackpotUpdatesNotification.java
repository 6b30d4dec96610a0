/*
 * Notification type for JackpotUpdateInfo payloads. It can be built empty or, through the second
 * constructor, with the payload already attached.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.JackpotUpdateInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class JackpotUpdatesNotification extends DataResponseMessage<JackpotUpdateInfo> {
    public static final int ID = MessagesEnumCasino.CasinoJackpotUpdatesNotification.getId();

    public JackpotUpdatesNotification() {
        super(ID);
    }

    /**
     * Hands both the ID and the given data to DataResponseMessage in one call.
     */
    public JackpotUpdatesNotification(JackpotUpdateInfo data) {
        super(ID, data);
    }
}
