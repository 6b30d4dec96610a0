/*
 * Request built by IAuthenticationService.getPlayerLoginInfo. The integer list is stored by
 * reference without copying, and its codes are neither checked nor interpreted here.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import java.util.List;

public class UMSGW_GetPlayerLoginInfoRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_GetPlayerLoginInfoRequest.getId();

    private List<Integer> requestedPlayerData;

    public UMSGW_GetPlayerLoginInfoRequest() {
        super(ID);
    }

    public void setRequestedPlayerData(List<Integer> requestedPlayerData) {
        this.requestedPlayerData = requestedPlayerData;
    }
}
