/*
 * Login request built by IAuthenticationService.loginByExternalToken. It adds the user name, the
 * external token and the waiting-messages flag to what it inherits.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.system.gateway.security.authentication.messages.galaxy.OGPSystemBaseLoginRequest;

/**
 * UMS login with a token issued outside the casino.
 */
public class UMSGW_LoginByExternalTokenRequest extends OGPSystemBaseLoginRequest {
    /**
     * Declared here but not passed to the superclass constructor.
     */
    public static final int ID = MessagesEnum.UMSGW_UMSLoginByExternalTokenRequest.getId();

    private String userName;
    private String externalToken;
    private Boolean getWaitingMessages;

    public UMSGW_LoginByExternalTokenRequest() {
        // The cast selects the superclass constructor that takes an Integer and passes it null.
        super((Integer) null);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setExternalToken(String externalToken) {
        this.externalToken = externalToken;
    }

    public void setGetWaitingMessages(Boolean getWaitingMessages) {
        this.getWaitingMessages = getWaitingMessages;
    }
}
