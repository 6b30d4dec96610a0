/*
 * Request with no fields, built by IAuthenticationService.logout, so it carries only its
 * MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_LogoutRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_LogoutRequest.getId();

    public UMSGW_LogoutRequest() {
        super(ID);
    }
}
