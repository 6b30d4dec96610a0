package com.bralevo.unified.commons.analytics;

/**
 * Factory of analytics events.
 */
public final class Events {

    /**
     * Placeholder of a multi-step event that carries the milliseconds since its start.
     */
    public static final String DURATION_PLACEHOLDER = "{duration}";

    private Events() {
    }

    public static AnalyticsEvent just(String action) {
        return new AnalyticsEvent(action);
    }

    /**
     * A screen to tag; trackers look it up by the same name as an event.
     */
    public static AnalyticsEvent screen(String screenName) {
        return new AnalyticsEvent(screenName);
    }

    /**
     * The duration is measured when the event is built. A null start time, for a step that was
     * never started, leaves the duration out.
     */
    public static AnalyticsEvent multiStepEvent(String action, Long startTime) {
        AnalyticsEvent event = new AnalyticsEvent(action);
        if (startTime != null) {
            event.withPlaceholder(DURATION_PLACEHOLDER, String.valueOf(System.currentTimeMillis() - startTime));
        }
        return event;
    }

    public static AnalyticsEvent gameEvent(String action, String gameName, String gameId) {
        return new AnalyticsEvent(action)
                .withPlaceholder("{gameId}", gameId)
                .withPlaceholder("{gameName}", gameName)
                .withPlaceholder("{game_name}", gameName);
    }
}
