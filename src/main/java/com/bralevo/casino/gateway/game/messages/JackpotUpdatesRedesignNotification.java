/*
 * Notification type parallel to JackpotUpdatesNotification but typed to JackpotUpdateRedesignInfo
 * and given its own enum ID, so the two payload shapes travel as separate message kinds.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.JackpotUpdateRedesignInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class JackpotUpdatesRedesignNotification extends DataResponseMessage<JackpotUpdateRedesignInfo> {
    public static final int ID = MessagesEnumCasino.CasinoJackpotUpdatesRedesignNotification.getId();

    public JackpotUpdatesRedesignNotification() {
        super(ID);
    }

    public JackpotUpdatesRedesignNotification(JackpotUpdateRedesignInfo data) {
        super(ID, data);
    }
}
