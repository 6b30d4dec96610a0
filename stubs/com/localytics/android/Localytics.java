/*
 * Stand-in for com.localytics.android.Localytics (Localytics, not served by any registry): keeps
 * what it is given (integration, push registration, intents handed to onNewIntent, customer id,
 * custom dimensions, tagged screens and events, session state set by
 * LocalyticsActivityLifecycleCallbacks), readable back through its getters. It uploads nothing.
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static boolean integrated;
    private static boolean pushRegistered;
    private static final List<Intent> newIntents = new ArrayList<>();
    private static boolean loggingEnabled;
    private static boolean sessionOpen;
    private static String customerId;
    private static final Map<Integer, String> customDimensions = new HashMap<>();
    private static final List<String> taggedScreens = new ArrayList<>();
    private static final List<Pair<String, Map<String, String>>> taggedEvents = new ArrayList<>();

    private Localytics() {
    }

    /**
     * The context is ignored and only a flag is set, unlike Localytics, which sets up its SDK from
     * that context.
     */
    public static synchronized void integrate(Context context) {
        integrated = true;
    }

    public static synchronized boolean isIntegrated() {
        return integrated;
    }

    public static synchronized void registerPush() {
        pushRegistered = true;
    }

    public static synchronized boolean isPushRegistered() {
        return pushRegistered;
    }

    public static synchronized void onNewIntent(Activity activity, Intent intent) {
        newIntents.add(intent);
    }

    public static synchronized List<Intent> getNewIntents() {
        return new ArrayList<>(newIntents);
    }

    public static synchronized void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static synchronized boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static synchronized String getCustomDimension(int dimension) {
        return customDimensions.get(dimension);
    }

    public static synchronized void setCustomerId(String id) {
        customerId = id;
    }

    public static synchronized String getCustomerId() {
        return customerId;
    }

    public static synchronized void tagScreen(String screen) {
        System.out.println("[Localytics stand-in] screen " + screen);
        taggedScreens.add(screen);
    }

    public static synchronized List<String> getTaggedScreens() {
        return new ArrayList<>(taggedScreens);
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        System.out.println("[Localytics stand-in] event " + eventName + " " + attributes);
        taggedEvents.add(Pair.create(eventName, attributes == null ? null : new HashMap<>(attributes)));
    }

    public static synchronized List<Pair<String, Map<String, String>>> getTaggedEvents() {
        return new ArrayList<>(taggedEvents);
    }

    public static synchronized boolean isSessionOpen() {
        return sessionOpen;
    }

    static synchronized void setSessionOpen(boolean open) {
        sessionOpen = open;
    }
}
