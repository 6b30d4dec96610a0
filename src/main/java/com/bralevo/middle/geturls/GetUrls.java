/*
 * Contract for resolving URLs by type, base URL, or static type with mapping data, either one at a
 * time or in batches. It also offers synchronous mapping and cache lookups. Failures are described
 * by GetUrlsException, which carries one of the Error codes.
 */
package com.bralevo.middle.geturls;

import com.bralevo.unified.commons.UrlType;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public interface GetUrls {

    Completable loadPredefinedUrls();

    Single<String> getUrl(UrlType urlType);

    Single<String> getUrl(String baseUrl);

    Single<String> getUrl(String staticType, Map<String, String> mapperData);

    Single<String> getUrl(String staticType, Map<String, String> mapperData, Map<String, String> customMapper);

    Single<Map<String, String>> getUrlsByType(List<UrlType> typeList);

    Single<Map<String, String>> getUrls(List<String> baseUrlList);

    String getUrlMapping(String baseUrl);

    String getUrlFromCache(String baseUrl);

    class GetUrlsException extends Throwable {
        final Error cause;

        public GetUrlsException(Error cause) {
            // The name of the error becomes Throwable's message, but getMessage overrides it with
            // a prefix, for example "GetUrlsException: NO_CONNECTION".
            super(cause.name());
            this.cause = cause;
        }

        public Error getError() {
            return cause;
        }

        @Override
        public String getMessage() {
            return "GetUrlsException: " + cause;
        }
    }

    /**
     * Inside this interface, Error refers to this enum, not java.lang.Error.
     */
    enum Error {
        URL_NOT_AVAILABLE,
        NO_CONNECTION,
        IMS_LIST_IS_EMPTY,
        GET_URLS_ERROR,
    }
}
