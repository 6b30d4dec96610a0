package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.middle.ums.message.data.UmsLoginByTokenData;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * The UMS login reply read into the middle layer's own data class; same message as
 * UMSGW_UMSLoginResponse.
 */
public class UmsLoginByTokenResponse extends DataResponseMessage<UmsLoginByTokenData> {
    public static final int ID = MessagesEnum.UMSGW_UMSLoginResponse.getId();

    public UmsLoginByTokenResponse() {
        super(ID);
    }
}
