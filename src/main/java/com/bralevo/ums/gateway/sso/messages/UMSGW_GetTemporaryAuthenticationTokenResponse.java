package com.bralevo.ums.gateway.sso.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.sso.response.TemporaryAuthenticationTokenInfo;

public class UMSGW_GetTemporaryAuthenticationTokenResponse extends DataResponseMessage<TemporaryAuthenticationTokenInfo> {
    public static final int ID = MessagesEnum.UMSGW_GetTemporaryAuthenticationTokenResponse.getId();

    public UMSGW_GetTemporaryAuthenticationTokenResponse() {
        super(ID);
    }
}
