/*
 * Logout notification with no payload, identified by id 22005.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.core.messages.api.ResponseMessage;

public class LogoutNotification extends ResponseMessage {
    public static final int ID = MessagesEnum.LogoutNotification.getId();

    public LogoutNotification() {
        super(ID);
    }
}
