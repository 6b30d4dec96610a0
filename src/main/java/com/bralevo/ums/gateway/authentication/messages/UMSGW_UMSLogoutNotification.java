package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class UMSGW_UMSLogoutNotification extends ResponseMessage {
    public static final int ID = MessagesEnum.UMSGW_UMSLogoutNotification.getId();

    public UMSGW_UMSLogoutNotification() {
        super(ID);
    }
}
