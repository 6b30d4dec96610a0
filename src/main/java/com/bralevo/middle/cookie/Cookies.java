/*
 * Declares the cookie operations the app uses: writing cookies by URL or from a stored per-urlId
 * pair, reading one value back, copying a URL's cookies into an OkHttp list, and clearing or
 * expiring cookies.
 */
package com.bralevo.middle.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * For work with cookies
 */

public interface Cookies {
    void addCookie(String url, String cookie);

    void addCookie(String url, String cookieKey, String cookieValue);

    void addCookieForUrlId(String urlId, String url);

    void putCookieForUrlId(String urlId, String cookieKey, String cookieValue);

    void removeCookieForUrlId(String urlId);

    void appendUrlCookiesToList(HttpUrl url, List<Cookie> list);

    void clear();

    void clear(boolean removeAll);

    void removeFingerprintLoginCookies();

    String getCookieValue(String url, String cookieName);
}
