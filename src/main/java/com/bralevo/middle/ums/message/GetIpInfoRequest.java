/*
 * A request message that carries a casino and a correlation id, built with the message id read
 * from MessagesEnum, and that exposes the correlation id through the IGetClientIpRequest
 * interface.
 */
package com.bralevo.middle.ums.message;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.ums.common.types.clientconfig.IGetClientIpRequest;

public class GetIpInfoRequest extends RequestMessage implements IGetClientIpRequest{
    public static final Integer ID = MessagesEnum.UMSGW_GetIpInfoRequest.getId();
    private String casino;
    private String correlationId;

    public GetIpInfoRequest() {
        super(ID);
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCasino(String casino) {
        this.casino = casino;
    }

    @Override
    public String toString() {
        // The output shows only the casino; the correlation id is not printed.
        return "UMSGW_GetIpInfoRequest [casino=" + casino + "]";
    }

}
