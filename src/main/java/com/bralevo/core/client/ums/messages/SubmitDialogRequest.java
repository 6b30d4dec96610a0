/*
 * Sends the player's answer to a bonus dialog, meaning whether they accept it and which bonus it
 * concerns.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class SubmitDialogRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_SubmitDialogRequest.getId();

    private Boolean accept;
    private String bonusIdentifier;

    public SubmitDialogRequest() {
        super(ID);
    }

    public void setAccept(Boolean accept) {
        this.accept = accept;
    }

    public void setBonusIdenifier(String bonusIdentifier) {
        this.bonusIdentifier = bonusIdentifier;
    }
}
