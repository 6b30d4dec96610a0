/*
 * Downloads a single URL fully into memory with a blocking GET. It uses a copy of the caller's
 * OkHttp client with 30-second connect and read timeouts. The request is built once, so each
 * download call repeats the same request.
 */
package com.bralevo.middle.downloadmanager;

import com.bralevo.unified.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBytesItem {

    private final static int TIME_OUT_IN_SECONDS = 30;

    private OkHttpClient client;
    private Request request;

    public DownloadBytesItem(String url, OkHttpClient httpClient) {
        // newBuilder shares the caller client's pool and settings; only the two timeouts differ,
        // and the passed client is left unchanged.
        client = httpClient
                .newBuilder()
                .connectTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_IN_SECONDS, TimeUnit.SECONDS)
                .build();
        // The URL doubles as the request tag, so the call can be matched or cancelled by URL
        // through the client.
        request = new Request.Builder().url(url).tag(url).build();
    }

    /**
     * Sync
     */
    public byte[] download() throws IOException {
        // A transport IOException is logged and reaches the caller; a non-2xx reply gives
        // IllegalArgumentException.
        Response response = doGetRequest();
        if (response != null && response.isSuccessful()) {
            // bytes() reads the whole body into memory and closes it, so no explicit close is
            // needed on this path.
            return response.body().bytes();
        } else {
            if (response != null) {
                response.close();
            }
            throw new IllegalArgumentException();
        }
    }

    private Response doGetRequest() throws IOException {
        Response response = null;
        try {
            final Call call = client.newCall(request);
            response = call.execute();
        } catch (IOException e) {
            Logger.e(e);
            // Rethrown after logging, so the caller still sees the transport failure.
            throw e;
        }
        return response;
    }
}
