package com.bralevo.middle.geturls;

import java.util.Map;

/**
 * Interface for apply url id parameters to urls
 */
public interface UrlIdParameterStore
{
    /**
     * Returns url with parameters added
     *
     * @param urlId the url id
     * @param url   the url to append parameters
     *
     * @return the url with parameters in string representation
     */
    String processUrlId(String urlId, String url);

    /**
     * Adds new parameters for the url id to the existing ones.
     *
     * @param urlId        the url id
     * @param parametersMap the parameters map
     */
    void addUrlIdParameters(String urlId, Map<String, String> parametersMap);

    /**
     * Clears the url parameters stored for the url id
     *
     * @param urlId the url id to be cleared
     */
    void clearUrlIdParameters(String urlId);
}
