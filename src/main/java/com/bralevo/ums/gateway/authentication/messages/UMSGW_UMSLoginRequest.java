/*
 * Request built by IAuthenticationService.login. It declares only the user name, password and
 * waiting-messages flag, and the other setter names that login binds are not declared in this
 * class.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.system.gateway.security.authentication.messages.galaxy.OGPSystemBaseLoginRequest;

/**
 * UMS login with user name and password.
 */
public class UMSGW_UMSLoginRequest extends OGPSystemBaseLoginRequest {
    public static final int ID = MessagesEnum.UMSGW_UMSLoginRequest.getId();

    private String userName;
    private String password;
    private Boolean getWaitingMessages;

    public UMSGW_UMSLoginRequest() {
        // The cast selects the superclass constructor that takes an Integer and passes it null;
        // the static ID is not passed.
        super((Integer) null);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGetWaitingMessages(Boolean getWaitingMessages) {
        this.getWaitingMessages = getWaitingMessages;
    }
}
