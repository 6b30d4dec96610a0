/*
 * Gateway message that carries a BaseError when a player info request fails; its ID constant from
 * the messages enum tags the message.
 */
package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetPlayerInfoErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_UMSGetPlayerInfoErrorResponse.getId();

    public GetPlayerInfoErrorResponse() {
        super(ID);
    }
}
