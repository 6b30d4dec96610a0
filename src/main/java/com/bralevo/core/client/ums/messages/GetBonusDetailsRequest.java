/*
 * Asks the gateway for the details of one bonus, identified by a remote bonus id or by an instance
 * code. The Boolean flags choose whether stats, template details and gaming contexts are returned.
 * Every field is boxed, so a null bound by a service goes through the setter and leaves the field
 * null instead of being skipped, as a primitive would be.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetBonusDetailsRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_GetBonusDetailsRequest.getId();

    private String remoteBonusId;
    private Boolean returnBonusStats;
    private Boolean returnBonusTemplateDetails;
    private Long bonusInstanceCode;
    private Boolean returnGamingContexts;
    private String systemId;
    private String correlationId;

    public GetBonusDetailsRequest() {
        super(ID);
    }

    public void setRemoteBonusId(String remoteBonusId) {
        this.remoteBonusId = remoteBonusId;
    }

    public void setReturnBonusStats(Boolean returnBonusStats) {
        this.returnBonusStats = returnBonusStats;
    }

    public void setReturnBonusTemplateDetails(Boolean returnBonusTemplateDetails) {
        this.returnBonusTemplateDetails = returnBonusTemplateDetails;
    }

    public void setBonusInstanceCode(Long bonusInstanceCode) {
        this.bonusInstanceCode = bonusInstanceCode;
    }

    public void setReturnGamingContexts(Boolean returnGamingContexts) {
        this.returnGamingContexts = returnGamingContexts;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }
}
