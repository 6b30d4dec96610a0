/*
 * Reply for the player login info call. Its payload type, GetPlayerLoginInfoInfo, declares no
 * fields, so the payload itself holds no data.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.authentication.response.GetPlayerLoginInfoInfo;

public class UMSGW_GetPlayerLoginInfoResponse extends DataResponseMessage<GetPlayerLoginInfoInfo> {
    public static final int ID = MessagesEnum.UMSGW_GetPlayerLoginInfoResponse.getId();

    public UMSGW_GetPlayerLoginInfoResponse() {
        super(ID);
    }
}
