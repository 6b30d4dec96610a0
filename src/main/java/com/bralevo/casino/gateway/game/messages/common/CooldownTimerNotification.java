/*
 * Notification type from the common messages subpackage, carrying a CooldownTimerInfo payload
 * under an ID read from the casino message enum at class initialisation.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.common.notification.CooldownTimerInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

public class CooldownTimerNotification extends DataResponseMessage<CooldownTimerInfo> {
    public static final int ID = MessagesEnumCasino.CasinoCooldownTimerNotification.getId();

    public CooldownTimerNotification() {
        super(ID);
    }
}
