/*
 * Contract for expanding placeholders in a URL, plus a pass-through variant.
 */
package com.bralevo.middle.urltemplate;

import io.reactivex.Single;

import java.util.Map;

public interface UrlTemplate {
    Single<String> processUrl(String urlId, String url, Map<String, String> extraPlaceholders);

    /**
     * Ignores urlId and placeholders and emits the url as given.
     */
    class DummyUrlTemplate implements UrlTemplate {
        @Override
        public Single<String> processUrl(String urlId, String url, Map<String, String> extraPlaceholders) {
            return Single.just(url);
        }
    }
}
