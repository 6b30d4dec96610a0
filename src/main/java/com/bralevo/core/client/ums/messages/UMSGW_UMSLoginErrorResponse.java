/*
 * Login error reply message that carries a UMSLoginError payload. Both constructors pass the same
 * ID from MessagesEnum, so empty and filled instances share one message type.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.client.ums.info.UMSLoginError;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_UMSLoginErrorResponse extends DataResponseMessage<UMSLoginError> {
    public static final int ID = MessagesEnum.UMSGW_UMSLoginErrorResponse.getId();

    public UMSGW_UMSLoginErrorResponse() {
        super(ID);
    }

    public UMSGW_UMSLoginErrorResponse(UMSLoginError data) {
        super(ID, data);
    }
}
