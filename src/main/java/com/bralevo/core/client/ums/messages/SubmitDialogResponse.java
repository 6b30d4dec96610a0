/*
 * Reply to an accepted SubmitDialogRequest with no payload of its own.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class SubmitDialogResponse extends ResponseMessage {
    public static final int ID = MessagesEnum.UMSGW_SubmitDialogResponse.getId();

    public SubmitDialogResponse() {
        super(ID);
    }
}
