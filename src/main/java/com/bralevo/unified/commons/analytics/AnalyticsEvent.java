package com.bralevo.unified.commons.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its action name and the placeholder values that trackers substitute into
 * their configured names and params, e.g. "{gameId}" to "abc". Queued events are stored with
 * Gson, so the fields are plain data.
 */
public class AnalyticsEvent {

    private String action;

    private Map<String, String> placeholders = new HashMap<>();

    public AnalyticsEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * The live map, so callers may also remove entries. A later value for the same placeholder
     * replaces the earlier one.
     */
    public Map<String, String> getPlaceholders() {
        return placeholders;
    }

    public AnalyticsEvent withPlaceholder(String placeholder, String value) {
        placeholders.put(placeholder, value);
        return this;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{action='" + action + "', placeholders=" + placeholders + '}';
    }
}
