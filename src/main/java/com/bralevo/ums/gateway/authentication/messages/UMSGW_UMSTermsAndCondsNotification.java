package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.response.TermsAndCondsNotificationInfo;

/**
 * Answers a login when the player must accept new terms and conditions first.
 */
public class UMSGW_UMSTermsAndCondsNotification extends DataResponseMessage<TermsAndCondsNotificationInfo> {
    public static final int ID = MessagesEnum.UMSGW_UMSTermsAndCondsNotification.getId();

    public UMSGW_UMSTermsAndCondsNotification() {
        super(ID);
    }
}
