/*
 * Request built by IAuthenticationService.acceptTermsAndConds, with both values stored as passed.
 * Because accept is a boxed Boolean, an unset or null value stays distinct from false.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class UMSGW_AcceptTermsAndCondsRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_AcceptTermsAndCondsRequest.getId();

    private Boolean accept;
    private String termVersionReference;

    public UMSGW_AcceptTermsAndCondsRequest() {
        super(ID);
    }

    public void setAccept(Boolean accept) {
        this.accept = accept;
    }

    public void setTermVersionReference(String termVersionReference) {
        this.termVersionReference = termVersionReference;
    }
}
