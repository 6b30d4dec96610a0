/*
 * Login request that sends a user name and a session token, and asks whether waiting messages
 * should be returned. Its static ID is the one ClientTypeResolver reads when it registers the
 * class.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.system.gateway.security.authentication.messages.galaxy.OGPSystemBaseLoginRequest;

/**
 * UMS login with a temporary authentication token.
 */
public class UMSGW_LoginByTokenRequest extends OGPSystemBaseLoginRequest {
    public static final int ID = MessagesEnum.UMSGW_UMSLoginByTokenRequest.getId();

    private String userName;
    private String sessionToken;
    private Boolean getWaitingMessages;

    public UMSGW_LoginByTokenRequest() {
        // The cast gives the null argument the type Integer, which decides which superclass
        // constructor is called.
        super((Integer) null);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setGetWaitingMessages(Boolean getWaitingMessages) {
        this.getWaitingMessages = getWaitingMessages;
    }
}
