/*
 * Request built by IAuthenticationService.getDynamicBalances. The balance type list is stored by
 * reference, so changing it after the setter runs changes what this request holds.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import java.util.List;

/**
 * Answered with a UMSGW_DynamicBalancesNotification.
 */
public class UMSGW_GetDynamicBalancesRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_GetDynamicBalancesRequest.getId();

    private List<String> balanceTypes;

    public UMSGW_GetDynamicBalancesRequest() {
        super(ID);
    }

    public void setBalanceTypes(List<String> balanceTypes) {
        this.balanceTypes = balanceTypes;
    }
}
