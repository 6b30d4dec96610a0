/*
 * Implements FENetworkManager over OkHttp. The request object is serialized to JSON with Gson,
 * posted to the fixed server URL as text/json, and the response body is parsed with Gson into the
 * caller's class. The HTTP call waits until subscription and runs on a dedicated single-thread
 * scheduler, so one instance executes its requests one at a time. An IOException surfaces as the
 * Single's error.
 */
package com.bralevo.middle.frontend;

import com.google.gson.Gson;
import com.bralevo.middle.frontend.entity.BaseRequest;
import com.bralevo.middle.frontend.entity.FEResponse;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class HttpsFENetworkManager implements FENetworkManager {

	private static final MediaType MEDIA_TYPE_TEXT_JSON = MediaType.parse("text/json");
	private static final String TAG = "HttpsFENetworkManager";

	private final Scheduler scheduler;

	private final String serverUrl;
	private final Gson gson;
	private final OkHttpClient okHttpClient;

	public HttpsFENetworkManager(String serverUrl) {
		// A single thread means requests from this instance never run in parallel; later
		// subscriptions wait for earlier calls to finish.
		scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
		this.serverUrl = serverUrl;
		gson = new Gson();
		okHttpClient = new OkHttpClient();
	}

	@Override
	public <R extends FEResponse> Single<R> postRequest(BaseRequest postData, Class<R> responseClass) {
		// The request body is serialized when postRequest is called, but nothing is sent until the
		// Single is subscribed.
		return createPostRequestSingle(createPostRequest(serverUrl, postData), responseClass);
	}

	private <R extends FEResponse> Single<R> createPostRequestSingle(final Request request, final Class<R> responseClass) {
		return Single.fromCallable(new Callable<R>() {

			@Override
			public R call() throws IOException {
				Logger.d(TAG, "Send request: url = " + request.url().toString() + ", body = " + requestBodyToString(request));
				// A blocking call, which here runs on the scheduler's thread.
				okhttp3.Response httpResponse = okHttpClient.newCall(request).execute();
				String responseStr = httpResponse.body().string();
				Logger.d(TAG, "Received response: url = " + request.url().toString() + ", response = " + responseStr);
				return gson.fromJson(responseStr, responseClass);
			}
		}).subscribeOn(scheduler);
	}

	private Request createPostRequest(String url, Object body) {
		return new Request.Builder()
				.url(url)
				.post(RequestBody.create(MEDIA_TYPE_TEXT_JSON, gson.toJson(body)))
				.build();
	}

	/**
	 * Renders the body for logging only by writing it into an okio Buffer. A write failure yields
	 * "Empty body" instead of failing the request.
	 */
	private String requestBodyToString(Request request) {
		final Request copy = request.newBuilder().build();
		final Buffer buffer = new Buffer();
		String res;
		try {
			copy.body().writeTo(buffer);
			res = buffer.readUtf8();
		} catch (IOException e) {
			res = "Empty body";
		}
		return res;
	}
}
