package com.bralevo.middle.frontend.multidomain.entity;

import com.bralevo.middle.frontend.entity.BaseRequest;

/**
 * Asks the front-end server for the list of super domains; answered with a MultiDomainResponse.
 */
public class MultiDomainRequest extends BaseRequest {

    private final MultiDomainRequestData data;

    public MultiDomainRequest(String correlationId, MultiDomainRequestData data) {
        super(correlationId);
        this.data = data;
    }

    public MultiDomainRequestData getData() {
        return data;
    }
}
