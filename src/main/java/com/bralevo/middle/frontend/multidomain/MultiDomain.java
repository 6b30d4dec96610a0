package com.bralevo.middle.frontend.multidomain;

import io.reactivex.Completable;

/**
 * Picks a working domain and substitutes it into URLs that hold the domain placeholder. The check
 * variants do nothing once a domain has been chosen.
 */
public interface MultiDomain {

    /**
     * Initialize using CDN way
     */
    Completable initializeByCdn();

    /**
     * Initialize using OGW way
     */
    Completable initializeByOgw();

    /**
     * Check initialization using CDN way
     */
    Completable checkInitializationByCdn();

    /**
     * Check initialization using OGW way
     */
    Completable checkInitializationByOgw();

    /**
     * Update list of domains
     */
    Completable updateDomains();

    /**
     * Get url with replaced domain placeholder
     *
     * @param url Url to update with domain
     */
    String processUrl(String url);

    /**
     * Returns true if domain feature enabled
     */
    boolean enabled();

    /**
     * Get url id with multidomain postfix
     *
     * @param url Url id to convert
     */
    String convertUrlIdToMultiDomain(String url);
}
