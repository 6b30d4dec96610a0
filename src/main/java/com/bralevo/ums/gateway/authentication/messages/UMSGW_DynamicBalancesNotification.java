/*
 * Message whose payload type, DynamicBalancesInfo, is fixed by DataResponseMessage's type
 * parameter. The constructor only tags the message with its MessagesEnum id and sets no payload.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.response.DynamicBalancesInfo;

public class UMSGW_DynamicBalancesNotification extends DataResponseMessage<DynamicBalancesInfo> {
    public static final int ID = MessagesEnum.UMSGW_DynamicBalancesNotification.getId();

    public UMSGW_DynamicBalancesNotification() {
        super(ID);
    }
}
