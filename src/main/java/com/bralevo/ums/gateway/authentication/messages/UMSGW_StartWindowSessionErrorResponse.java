/*
 * Error reply for the window session call, with a BaseError as its DataResponseMessage payload.
 * The class adds nothing but its MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_StartWindowSessionErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_StartWindowSessionErrorResponse.getId();

    public UMSGW_StartWindowSessionErrorResponse() {
        super(ID);
    }
}
