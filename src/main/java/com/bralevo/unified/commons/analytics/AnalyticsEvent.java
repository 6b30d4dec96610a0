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

    /**
     * Named values sent with the event as they are, e.g. "screenName".
     */
    private Map<String, String> fields = new HashMap<>();

    public AnalyticsEvent(String action) {
        this.action = action;
    }

    /**
     * An event in category/action/label form: the action names it, the category and the label
     * fill the "{category}" and "{label}" placeholders.
     */
    public static AnalyticsEvent baseEvent(String category, String action, String label) {
        return new AnalyticsEvent(action)
                .withPlaceholder("{category}", category)
                .withPlaceholder("{label}", label);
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

    public void addField(String name, String value) {
        fields.put(name, value);
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{action='" + action + "', placeholders=" + placeholders + ", fields=" + fields + '}';
    }
}
