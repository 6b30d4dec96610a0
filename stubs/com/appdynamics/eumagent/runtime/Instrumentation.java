/*
 * Stand-in for com.appdynamics.eumagent.runtime.Instrumentation (AppDynamics EUM agent, not served
 * by any registry): start records the app key and collector URL, beginCall records each call,
 * all readable back through the getters. Nothing is instrumented or sent.
 */
package com.appdynamics.eumagent.runtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Instrumentation {

    private static String appKey;
    private static String collectorUrl;
    private static final List<CallTracker> calls = new ArrayList<>();

    private Instrumentation() {
    }

    public static synchronized void start(String appKey, Context context) {
        start(appKey, context, null);
    }

    public static synchronized void start(String appKey, Context context, String collectorUrl) {
        Instrumentation.appKey = appKey;
        Instrumentation.collectorUrl = collectorUrl;
    }

    public static synchronized CallTracker beginCall(String className, String methodName) {
        System.out.println("[AppDynamics stand-in] call " + className + " " + methodName);
        CallTracker call = new CallTracker(className, methodName);
        calls.add(call);
        return call;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized String getCollectorUrl() {
        return collectorUrl;
    }

    public static synchronized List<CallTracker> getCalls() {
        return new ArrayList<>(calls);
    }
}
