/*
 * Reply for the logout call: a plain ResponseMessage that carries only its MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class UMSGW_LogoutResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.UMSGW_LogoutResponse.getId();

    public UMSGW_LogoutResponse() {
        super(ID);
    }
}
