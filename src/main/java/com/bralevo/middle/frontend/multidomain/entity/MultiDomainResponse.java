package com.bralevo.middle.frontend.multidomain.entity;

import com.bralevo.middle.frontend.entity.FEResponse;

import java.util.List;

/**
 * The super domains the front-end server offers; each can replace the domain placeholder of the
 * app's urls.
 */
public class MultiDomainResponse extends FEResponse {

    public Data data;

    public static class Data {

        public List<String> superDomains;
    }
}
