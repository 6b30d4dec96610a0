package com.bralevo.middle.frontend.entity;

/**
 * The envelope of a front-end call: properties that describe the client and the messages the
 * server should answer.
 */
public class BootstrapRequest extends BaseRequest {

    private final BootstrapData data;

    public BootstrapRequest(String correlationId, BootstrapData data) {
        super(correlationId);
        this.data = data;
    }

    public BootstrapData getData() {
        return data;
    }
}
