/*
 * Reply with no payload of its own. Unlike the error reply, it extends ResponseMessage rather than
 * DataResponseMessage and carries only its id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class UMSGW_ForgotUsernameResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.UMSGW_ForgotUsernameResponse.getId();

    public UMSGW_ForgotUsernameResponse() {
        super(ID);
    }
}
