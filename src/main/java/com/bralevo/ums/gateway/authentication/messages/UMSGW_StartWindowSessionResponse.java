/*
 * Reply for the window session call: a plain ResponseMessage with no payload, carrying only its
 * MessagesEnum id.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class UMSGW_StartWindowSessionResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.UMSGW_StartWindowSessionResponse.getId();

    public UMSGW_StartWindowSessionResponse() {
        super(ID);
    }
}
