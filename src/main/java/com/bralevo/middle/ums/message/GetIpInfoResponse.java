/*
 * Gateway reply to an IP info request, its data read as GetIpInfoData; its ID constant from the
 * messages enum tags the message.
 */
package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.middle.ums.message.data.GetIpInfoData;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetIpInfoResponse extends DataResponseMessage<GetIpInfoData> {
    public static final int ID = MessagesEnum.UMSGW_GetIpInfoResponse.getId();

    public GetIpInfoResponse() {
        super(ID);
    }
}
