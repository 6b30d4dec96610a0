/*
 * Casino logout request, id 22004, carrying a logout type.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class LogoutRequest extends RequestMessage {
    public static final int ID = MessagesEnum.LogoutRequest.getId();

    /**
     * Sent as 0 unless setLogoutType is called.
     */
    private int logoutType;

    public LogoutRequest() {
        super(ID);
    }

    public void setLogoutType(int logoutType) {
        this.logoutType = logoutType;
    }
}
