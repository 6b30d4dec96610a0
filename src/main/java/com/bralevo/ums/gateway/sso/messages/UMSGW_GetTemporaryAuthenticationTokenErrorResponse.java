package com.bralevo.ums.gateway.sso.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_GetTemporaryAuthenticationTokenErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_GetTemporaryAuthenticationTokenErrorResponse.getId();

    public UMSGW_GetTemporaryAuthenticationTokenErrorResponse() {
        super(ID);
    }
}
