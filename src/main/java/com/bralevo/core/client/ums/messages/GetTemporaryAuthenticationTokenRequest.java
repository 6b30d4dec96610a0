/*
 * Asks for a temporary authentication token for a user's session, naming the casino, the service
 * type and the system. The fields are set only through setters, each one the name a @BindToMethod
 * must use.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetTemporaryAuthenticationTokenRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_GetTemporaryAuthenticationTokenRequest.getId();

    /**
     * A primitive field, so a null argument bound to setRealMode is skipped and realMode stays 0.
     * The other fields are references, so a null bound to them is stored as null.
     */
    private int realMode;
    private String userName;
    private Long systemId;
    private String serviceType;
    private String sessionToken;
    private String casinoName;

    public GetTemporaryAuthenticationTokenRequest() {
        super(ID);
    }

    public void setRealMode(int realMode) {
        this.realMode = realMode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setCasinoName(String casinoName) {
        this.casinoName = casinoName;
    }
}
