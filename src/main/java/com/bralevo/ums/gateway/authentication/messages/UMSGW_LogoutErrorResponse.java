/*
 * Error reply for the logout call, with a BaseError as its DataResponseMessage payload. The class
 * adds only its MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_LogoutErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_LogoutErrorResponse.getId();

    public UMSGW_LogoutErrorResponse() {
        super(ID);
    }
}
