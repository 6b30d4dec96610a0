package com.bralevo.unified.commons.utils;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Duration counter class that can start and stop under the same tag, so it is possible to count
 * duration across the application
 */
public final class Duration {

    /**
     * ArrayMap is not thread-safe. Every access goes through a synchronized static method, which
     * holds the class lock.
     */
    private static final Map<String, Long> startTimestampMap;
    private static final Map<String, Long> durationMap;

    static {
        startTimestampMap = new ArrayMap<>();
        durationMap = new ArrayMap<>();
    }

    private Duration(){}

    public synchronized static void start(String tag) {
        startTimestampMap.put(tag, System.currentTimeMillis());
    }

    /**
     * Removes the start mark. An end with no matching start stores 0.
     */
    public synchronized static void end(String tag) {
        durationMap.put(tag, calculateDuration(tag));
    }

    /**
     * A stored duration is returned once and removed. Otherwise the time since start is measured
     * and the mark removed, so a start at 1000 and a call at 1250 gives 250, and a second call
     * gives 0.
     */
    public synchronized static long duration(String tag) {
        return durationMap.containsKey(tag) ? durationMap.remove(tag) : calculateDuration(tag);
    }

    private static long calculateDuration(String tag) {
        long endTimestamp = System.currentTimeMillis();
        Long startTimestamp = startTimestampMap.remove(tag);
        return startTimestamp != null ? endTimestamp - startTimestamp : 0;
    }

}
