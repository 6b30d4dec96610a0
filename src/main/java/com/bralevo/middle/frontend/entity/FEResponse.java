package com.bralevo.middle.frontend.entity;

/**
 * An answer of the front-end server, read with Gson; correlationId is the one of the request it
 * answers.
 */
public class FEResponse {

    protected String correlationId;

    public String getCorrelationId() {
        return correlationId;
    }
}
