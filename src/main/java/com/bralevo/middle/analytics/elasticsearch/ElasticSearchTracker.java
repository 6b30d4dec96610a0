/*
 * Turns each event into a JSON document and posts it asynchronously with OkHttp to the configured
 * URL. Documents whose post fails or gets a non-success status go back onto an in-memory pending
 * list. sendPendingEvents retries that list, saveEvents writes it to shared preferences, and init
 * reads it back, clears the stored copy and retries at once. init has to run first: before it
 * there is no URL, so posts are dropped, and no preferences, so nothing is saved.
 */
package com.bralevo.middle.analytics.elasticsearch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each event as one JSON document to the configured base URL. Documents that could not be
 * delivered stay pending: sendPendingEvents posts them again, saveEvents stores them so that the
 * next init sends them.
 */
public class ElasticSearchTracker extends BaseTracker {

    private static final String LOG_TAG = "ElasticSearchTracker";

    /**
     * The preferences file and key that hold pending documents as one JSON array of strings.
     */
    private static final String PREFS = "elastic_search_prefs";
    private static final String PENDING_EVENTS_KEY = "pending_events";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;
    /**
     * Filled from OkHttp callback threads while other calls copy or store it, hence a concurrent
     * list.
     */
    private final List<String> pendingEvents = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Null until init, which turns saveEvents into a no-op before then.
     */
    private SharedPreferences prefs;
    private String url;
    private String apiKey;

    public ElasticSearchTracker(SdkInfo sdkInfo, OkHttpClient okHttpClient) {
        super(sdkInfo);
        this.okHttpClient = okHttpClient;
    }

    @Override
    public void init(Application application) {
        // The build-type section wins, the root config fills what it leaves out.
        SdkInfo buildTypeSdkInfo = getSdkInfo().getSdkInfoForBuildType(application);
        // Each of url and apiKey is taken separately: an empty build-type value falls back to the
        // root config's value.
        url = !TextUtils.isEmpty(buildTypeSdkInfo.getBaseUrl()) ? buildTypeSdkInfo.getBaseUrl() : getSdkInfo().getBaseUrl();
        apiKey = !TextUtils.isEmpty(buildTypeSdkInfo.getApiKey()) ? buildTypeSdkInfo.getApiKey() : getSdkInfo().getApiKey();

        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(PENDING_EVENTS_KEY, null);
        if (saved != null) {
            try {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // Restored documents are added to any already pending rather than replacing them.
                List<String> savedEvents = gson.fromJson(saved, type);
                if (savedEvents != null) {
                    pendingEvents.addAll(savedEvents);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Saved events could not be read: " + e.getMessage());
            }
            // The stored copy is removed even when it could not be parsed, so an unreadable value
            // is not tried again on every start; restored documents now live only in memory until
            // the next saveEvents.
            prefs.edit().remove(PENDING_EVENTS_KEY).apply();
        }
        // Events saved by an earlier run go out at once.
        sendPendingEvents();
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        JSONObject document = new JSONObject();
        try {
            // UTC time of sending, not of the original action.
            document.put("@timestamp", timestamp());
            document.put("action", event.getAction());
            document.put("event", event.getName());
            document.put("params", paramsJSON(event));
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Event " + event.getName() + " could not be written: " + e.getMessage());
            // A document that cannot be built is dropped without being queued.
            return;
        }
        post(document.toString());
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        // tags are not stored
    }

    @Override
    public void sendPendingEvents() {
        // Takes a snapshot and empties the list before posting, so documents put back by failed
        // posts wait for the next call instead of being retried in this loop.
        List<String> events = new ArrayList<>(pendingEvents);
        pendingEvents.removeAll(events);
        for (String event : events) {
            post(event);
        }
    }

    @Override
    public void saveEvents() {
        if (prefs != null) {
            // An empty list removes the key rather than storing an empty array.
            if (pendingEvents.isEmpty()) {
                prefs.edit().remove(PENDING_EVENTS_KEY).apply();
            } else {
                // apply() writes in the background, and a new copy is serialised so Gson sees a
                // fixed list.
                prefs.edit().putString(PENDING_EVENTS_KEY, gson.toJson(new ArrayList<>(pendingEvents))).apply();
            }
        }
    }

    private void post(final String document) {
        // Without a URL the document is dropped, not queued, so it cannot pile up on the pending
        // list.
        if (TextUtils.isEmpty(url)) {
            Logger.e(LOG_TAG, "No base_url configured, event dropped: " + document);
            return;
        }
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, document));
        // The Authorization header is sent only when an API key is configured.
        if (!TextUtils.isEmpty(apiKey)) {
            request.header("Authorization", "ApiKey " + apiKey);
        }
        okHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w(LOG_TAG, "Event not delivered: " + e.getMessage());
                pendingEvents.add(document);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp counts only 2xx codes as successful; any other status puts the document
                // back on the pending list.
                if (!response.isSuccessful()) {
                    Logger.w(LOG_TAG, "Event not delivered: HTTP " + response.code());
                    pendingEvents.add(document);
                }
                // Closing the response releases its connection on both paths.
                response.close();
            }
        });
    }

    private static String timestamp() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the output is ISO
        // 8601 with milliseconds and a literal Z, which is correct only because the zone is set to
        // UTC below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
