/*
 * A process-wide singleton: init stores the application id, sender id, base URL without a trailing
 * slash and the device id, and requests built afterwards read them. registerDevice, updateUserTags
 * and updateLocation return cold Completables that build their request only when subscribed, so
 * the caller picks the thread and handles errors. onNewIntent instead fires its request itself on
 * the io scheduler and drops failures. Every request goes through send, which posts it as JSON
 * with OkHttp and fails when init has not run or the response is not successful.
 */
package com.bralevo.middle.push.ezpush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.EzPushRequest;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.MessageOpened;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.RegisterDevice;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.UpdateLocation;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.UpdateUserTags;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the EzPush server: each call posts one JSON request to baseUrl/<request name>. The
 * device is identified by its Android id within the EzPush application given to init.
 */
public final class EzPushSDK {

  private static final String LOG_TAG = "EzPushSDK";

  /**
   * Extra of a notification's intent that carries the id of the pushed message.
   */
  public static final String MESSAGE_ID_EXTRA = "ezpush_message_id";

  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * Created lazily by getInstance; the synchronized method keeps two threads from creating two
   * instances.
   */
  private static EzPushSDK instance;

  private final Gson gson = new Gson();
  /**
   * One client serves all requests, so connections are pooled across calls.
   */
  private final OkHttpClient okHttpClient = new OkHttpClient();

  private String applicationId;
  private String senderId;
  private String baseUrl;
  private String hwid;

  private EzPushSDK() {
  }

  public static synchronized EzPushSDK getInstance() {
    if (instance == null) {
      instance = new EzPushSDK();
    }
    return instance;
  }

  public void init(Context context, String applicationId, String senderId, String baseUrl) {
    this.applicationId = applicationId;
    this.senderId = senderId;
    // Example: a base ending in /api/ becomes one ending in /api, so send never builds a double
    // slash; a null baseUrl throws here.
    this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    this.hwid = AndroidUtils.getAndroidDeviceId(context);
  }

  public Completable registerDevice(Context context, String userIdentity, String language) {
    // Reads the device id from the given context at subscription time instead of the hwid stored
    // by init.
    return Completable.defer(() -> send("registerDevice",
        new RegisterDevice(AndroidUtils.getAndroidDeviceId(context), applicationId, senderId, userIdentity,
            language, TimeZone.getDefault().getID())));
  }

  public Completable updateUserTags(List<UpdateUserTags.Tag> tags) {
    // The fields are read only when subscribed, so building this before init and subscribing after
    // init still sends the stored values.
    return Completable.defer(() -> send("updateUserTags", new UpdateUserTags(hwid, applicationId, tags)));
  }

  public Completable updateLocation(double longitude, double latitude) {
    return Completable.defer(() -> send("updateLocation",
        new UpdateLocation(hwid, applicationId, longitude, latitude)));
  }

  /**
   * Reports a message as opened when the intent comes from one of its notifications.
   */
  public void onNewIntent(Intent intent, Context context) {
    String messageId = intent != null ? intent.getStringExtra(MESSAGE_ID_EXTRA) : null;
    if (!TextUtils.isEmpty(messageId)) {
      // onErrorComplete turns any failure, a missing init included, into completion, so a failed
      // report is lost.
      send("messageOpened", new MessageOpened(AndroidUtils.getAndroidDeviceId(context), applicationId, messageId))
          .subscribeOn(Schedulers.io())
          .onErrorComplete()
          .subscribe();
    }
  }

  private Completable send(String requestName, EzPushRequest request) {
    return Completable.fromAction(() -> {
      if (baseUrl == null) {
        // Thrown inside fromAction, so a missing init surfaces as the Completable's error, not as
        // an exception at call time.
        throw new IllegalStateException("EzPushSDK.init() must be called first");
      }
      Logger.d(LOG_TAG, requestName + ": " + request);
      Request httpRequest = new Request.Builder()
          .url(baseUrl + "/" + requestName)
          .post(RequestBody.create(JSON, gson.toJson(request)))
          .build();
      // execute blocks the subscribing thread; try-with-resources closes the response and its body
      // on every path.
      try (Response response = okHttpClient.newCall(httpRequest).execute()) {
        if (!response.isSuccessful()) {
          // Any status outside 200 to 299 becomes an IOException, which fromAction passes on as
          // the Completable's error.
          throw new IOException(requestName + " failed: HTTP " + response.code());
        }
      }
    });
  }
}
