package com.bralevo.middle.model.config;

import java.util.Map;

/**
 * Client platform page types mapped to the URL ids of the pages that show them.
 */
public class CpPagesMapping {

    private final Map<String, String> mapping;

    public CpPagesMapping(Map<String, String> mapping) {
        this.mapping = mapping;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }
}
