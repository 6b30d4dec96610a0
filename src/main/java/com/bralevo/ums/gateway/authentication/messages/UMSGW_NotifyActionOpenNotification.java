/*
 * Notification that an action has opened. Its NotifyActionOpenInfo payload leads, through
 * NotifyActionInfo, to the two BonusNotificationInfo entries.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.notification.NotifyActionOpenInfo;

public class UMSGW_NotifyActionOpenNotification extends DataResponseMessage<NotifyActionOpenInfo> {
    public static final int ID = MessagesEnum.UMSGW_NotifyActionOpenNotification.getId();

    public UMSGW_NotifyActionOpenNotification() {
        super(ID);
    }
}
