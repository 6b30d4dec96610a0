/*
 * Notification that an action has closed. Its NotifyActionClosedInfo payload names the action by
 * id, and the class adds only its MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.notification.NotifyActionClosedInfo;

public class UMSGW_NotifyActionClosedNotification extends DataResponseMessage<NotifyActionClosedInfo> {
    public static final int ID = MessagesEnum.UMSGW_NotifyActionClosedNotification.getId();

    public UMSGW_NotifyActionClosedNotification() {
        super(ID);
    }
}
