/*
 * Makes one blocking HTTP GET per call and tops it up with stored cookies and the cached file's
 * date. Cookies sent back by the server are stored before the status is checked. Afterwards the
 * result is taken from the cache on a 304 or from the response body on success, and in both cases
 * the url, date and content are passed to notifyFileLoaded before the content is returned. Any
 * other status ends in an IOException. loadFileSingle runs the same blocking call when subscribed,
 * on the subscriber's thread.
 */
package com.bralevo.middle.configmanager;

import com.bralevo.middle.cookie.Cookies;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads files from the network. A file already in the cache is asked for with If-Modified-Since,
 * and a 304 answer is served from the cache. The WebView cookies of the URL are sent with the
 * request, and cookies set by the server are stored back.
 */
public class OnlineFilesLoaderImpl extends FilesLoader {

    private static final String LOG_TAG = OnlineFilesLoaderImpl.class.getSimpleName();

    private final FileCache fileCache;
    private final Cookies cookies;
    private final OkHttpClient okHttpClient;

    public OnlineFilesLoaderImpl(FileCache fileCache, Cookies cookies, OkHttpClient okHttpClient) {
        this.fileCache = fileCache;
        this.cookies = cookies;
        this.okHttpClient = okHttpClient;
    }

    @Override
    public String loadFile(String url) throws IOException {
        // HttpUrl.parse gives null for anything that is not a valid http or https URL. Turning
        // that into an IOException sends it down the same failure path as network errors.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Malformed URL: " + url);
        }

        Request.Builder requestBuilder = new Request.Builder().url(httpUrl).get();

        // Only each cookie's name and value are sent, joined as "a=1; b=2". Domain, path and
        // expiry attributes are not part of the header.
        List<Cookie> cookieList = new ArrayList<>();
        cookies.appendUrlCookiesToList(httpUrl, cookieList);
        if (!cookieList.isEmpty()) {
            StringBuilder cookieHeader = new StringBuilder();
            for (Cookie cookie : cookieList) {
                if (cookieHeader.length() > 0) {
                    cookieHeader.append("; ");
                }
                cookieHeader.append(cookie.name()).append('=').append(cookie.value());
            }
            requestBuilder.header("Cookie", cookieHeader.toString());
        }

        // A null date means no cached copy, so no conditional header is sent and a 304 cannot be
        // served below.
        Date cachedDate = fileCache.contains(url);
        if (cachedDate != null) {
            // Formats the cache date as an HTTP date using okhttp's own formatter.
            requestBuilder.header("If-Modified-Since", okhttp3.internal.http.HttpDate.format(cachedDate));
        }

        // execute blocks the calling thread and throws IOException on connection failure. The
        // response is closed in the finally block on every path after this.
        Response response = okHttpClient.newCall(requestBuilder.build()).execute();
        try {
            for (String setCookie : response.headers("Set-Cookie")) {
                cookies.addCookie(url, setCookie);
            }

            // A 304 counts only when a conditional request was sent. Otherwise it falls through to
            // isSuccessful, which is false outside 200 to 299, and throws.
            if (response.code() == 304 && cachedDate != null) {
                Logger.d(LOG_TAG, "Not modified, from cache: " + url);
                // blockingLast waits for the cache's last emission and throws if the cache
                // completes without one.
                FileCache.Data data = fileCache.load(url).blockingLast();
                notifyFileLoaded(url, data.date, data.content);
                return data.content;
            }

            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }

            ResponseBody body = response.body();
            // A response without a body yields an empty string, not an error.
            String content = body != null ? body.string() : "";
            Date lastModified = response.headers().getDate("Last-Modified");
            // Without a Last-Modified header the file is dated now, and that date feeds the next
            // If-Modified-Since.
            notifyFileLoaded(url, lastModified != null ? lastModified : new Date(), content);
            return content;
        } finally {
            response.close();
        }
    }

    @Override
    public Single<String> loadFileSingle(String url) {
        // fromCallable defers the load until subscription and delivers a thrown IOException as
        // onError.
        return Single.fromCallable(() -> loadFile(url));
    }
}
