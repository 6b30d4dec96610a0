/*
 * Gateway reply to a player info request, its data read as GetPlayerInfoData; its ID constant from
 * the messages enum tags the message.
 */
package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetPlayerInfoResponse extends DataResponseMessage<GetPlayerInfoData> {
    public static final int ID = MessagesEnum.UMSGW_UMSGetPlayerInfoResponse.getId();

    public GetPlayerInfoResponse() {
        super(ID);
    }
}
