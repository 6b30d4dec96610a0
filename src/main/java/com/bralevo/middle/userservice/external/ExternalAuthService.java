/*
 * Resolves the logout URL through GetUrls and, when one is found, sends a GET request to it with
 * OkHttp. A failed URL lookup becomes an empty string, and an empty string skips the request.
 * Request failures are only logged, so the Completable from logout completes whether or not the
 * call reached the server. Both the lookup and the blocking HTTP call are subscribed on the io
 * scheduler.
 */
package com.bralevo.middle.userservice.external;

import android.text.TextUtils;

import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ExternalAuthService {
    /**
     * Seconds. Used for both the connect and the read timeout, so each of those steps waits at
     * most 10 s.
     */
    private static final int TIMEOUT = 10;

    private final GetUrls getUrls;
    private final OkHttpClient httpClient;

    public ExternalAuthService(GetUrls getUrls) {
        this.getUrls = getUrls;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public Completable logout() {
        // An empty URL, including the fallback after a failed lookup, completes at once without
        // any network call.
        return getLogoutUrl().flatMapCompletable(new Function<String, Completable>() {
            @Override
            public Completable apply(String logoutUrl) {
                return !TextUtils.isEmpty(logoutUrl) ? sendLogoutRequest(logoutUrl) : Completable.complete();
            }
        });
    }

    /**
     * Sends a GET request to the logout URL; failures are logged and the result always completes.
     */
    private Completable sendLogoutRequest(String logoutUrl) {
        // The defer means the request is built and executed only on subscription, and
        // subscribeOn(io) keeps the blocking execute off the subscriber's thread.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() {
                try {
                    Request req = new Request.Builder()
                            .url(logoutUrl)
                            .get()
                            .build();
                    // execute blocks until a response arrives. close releases the response. The
                    // status code is not checked, so an error status still counts as completion.
                    httpClient.newCall(req).execute().close();
                } catch (Exception ignored) {
                    // This also catches a malformed URL, which Request.Builder.url rejects with
                    // IllegalArgumentException.
                    Logger.w(ignored, "Failed to send logout request to " + logoutUrl);
                }
                return Completable.complete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lookup errors map to "", which logout treats the same as having no logout URL.
     */
    private Single<String> getLogoutUrl() {
        return getUrls.getUrl(UrlType.LOGOUT)
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) {
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io());
    }

}
