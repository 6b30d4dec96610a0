/*
 * Stand-in for com.otherlevels.android.sdk.OtherLevels (OtherLevels push SDK, not served by any
 * registry): init keeps the application and options of its first call; the instance keeps the
 * tracking id, registered intents, app events and tag values it is given, readable back through its
 * getters. It registers for no push and sends nothing.
 */
package com.otherlevels.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import com.otherlevels.android.sdk.tracking.tag.TagType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OtherLevels {

    private static OtherLevels instance;

    private final Application application;
    private final Options options;
    private String trackingId;
    private final List<Intent> registeredIntents = new ArrayList<>();
    private final List<Pair<String, String>> appEvents = new ArrayList<>();
    private final Map<String, Pair<String, TagType>> tags = new LinkedHashMap<>();

    private OtherLevels(Application application, Options options) {
        this.application = application;
        this.options = options;
    }

    public static synchronized void init(Application application, Options options) {
        if (instance == null) {
            instance = new OtherLevels(application, options);
        }
    }

    public static synchronized boolean isInitialised() {
        return instance != null;
    }

    public static synchronized OtherLevels getInstance() {
        if (instance == null) {
            throw new IllegalStateException("OtherLevels.init() must be called before getInstance()");
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Options getOptions() {
        return options;
    }

    public synchronized String getTrackingId() {
        return trackingId;
    }

    public synchronized void setTrackingID(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void registerIntent(Intent intent) {
        registeredIntents.add(intent);
    }

    public synchronized List<Intent> getRegisteredIntents() {
        return new ArrayList<>(registeredIntents);
    }

    public synchronized void registerAppEvent(String name, String event) {
        System.out.println("[OtherLevels stand-in] event " + name + " " + event);
        appEvents.add(Pair.create(name, event));
    }

    public synchronized List<Pair<String, String>> getAppEvents() {
        return new ArrayList<>(appEvents);
    }

    public synchronized void setTagValue(String name, String value, TagType type) {
        tags.put(name, Pair.create(value, type));
    }

    public synchronized Map<String, Pair<String, TagType>> getTags() {
        return new LinkedHashMap<>(tags);
    }
}
