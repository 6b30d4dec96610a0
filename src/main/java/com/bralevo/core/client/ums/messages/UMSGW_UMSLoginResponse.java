/*
 * Reply to a UMS login whose data is a LoginResponseInfo, registered under its MessagesEnum id.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.response.LoginResponseInfo;

public class UMSGW_UMSLoginResponse extends DataResponseMessage<LoginResponseInfo> {
    public static final int ID = MessagesEnum.UMSGW_UMSLoginResponse.getId();

    public UMSGW_UMSLoginResponse() {
        super(ID);
    }
}
