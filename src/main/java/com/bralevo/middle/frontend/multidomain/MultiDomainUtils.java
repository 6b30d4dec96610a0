/*
 * Holds the domain placeholder and the helper that puts a domain in its place.
 */
package com.bralevo.middle.frontend.multidomain;

import com.bralevo.unified.utils.Logger;

import java.net.URLDecoder;

final class MultiDomainUtils {

    static final String DOMAIN_PLACEHOLDER = "[superdomain]";

    private MultiDomainUtils() {

    }

    /**
     * URL-decodes first so that an encoded placeholder also matches. If decoding fails, the raw
     * URL is used; a null URL yields null.
     */
    static String replaceWithDomain(String url, String domain) {
        try {
            url = url != null ? URLDecoder.decode(url, "utf-8") : null;
        } catch (Exception e) {
            Logger.e("MultiDomainUtils: address:" + url + " can not be decoded to utf-8");
        }
        return url != null ? url.replace(DOMAIN_PLACEHOLDER, domain) : null;
    }

}
