/*
 * Stand-in for com.dynamicyield.dyapi.DYApi (Dynamic Yield SDK, not served by any registry):
 * setContextAndSecret keeps the secret of its first call; the instance keeps the tracked events
 * and the listener, readable back through its getters. Smart variables are those put with
 * setSmartVariable; setting the experiments state tells the listener. It contacts no server.
 */
package com.dynamicyield.dyapi;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DYApi {

    private static DYApi instance;

    private final Context context;
    private final String secret;
    private DYListenerItf listener;
    private final List<Pair<String, JSONObject>> events = new ArrayList<>();
    private final Map<String, Object> smartVariables = new HashMap<>();

    private DYApi(Context context, String secret) {
        this.context = context;
        this.secret = secret;
    }

    public static synchronized void setContextAndSecret(Context context, String secret) {
        if (instance == null) {
            instance = new DYApi(context, secret);
        }
    }

    public static synchronized DYApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DYApi.setContextAndSecret() must be called before getInstance()");
        }
        return instance;
    }

    public String getSecret() {
        return secret;
    }

    public synchronized void setListener(DYListenerItf listener) {
        this.listener = listener;
    }

    public synchronized void trackEvent(String name, JSONObject properties) {
        System.out.println("[Dynamic Yield stand-in] event " + name + " " + properties);
        events.add(Pair.create(name, properties));
    }

    public synchronized List<Pair<String, JSONObject>> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Object getSmartVariable(String name, Object defaultValue) {
        return smartVariables.containsKey(name) ? smartVariables.get(name) : defaultValue;
    }

    public synchronized void setSmartVariable(String name, Object value) {
        smartVariables.put(name, value);
    }

    public void setExperimentsState(DYExperimentsState state) {
        DYListenerItf current;
        synchronized (this) {
            current = listener;
        }
        if (current != null) {
            current.experimentsReadyWithState(state);
        }
    }
}
