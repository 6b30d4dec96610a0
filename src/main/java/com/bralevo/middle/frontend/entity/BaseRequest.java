package com.bralevo.middle.frontend.entity;

/**
 * A message to the front-end server. The server echoes the correlation id in its answer.
 */
public abstract class BaseRequest {

    protected final String correlationId;

    protected BaseRequest(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
