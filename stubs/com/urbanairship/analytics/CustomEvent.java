/*
 * Stand-in for com.urbanairship.analytics.CustomEvent (Urban Airship SDK, not on the class path):
 * an event name with string properties; track() hands it to UAirship's Analytics.
 */
package com.urbanairship.analytics;

import com.urbanairship.UAirship;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> properties;

    private CustomEvent(Builder builder) {
        this.eventName = builder.eventName;
        this.properties = new LinkedHashMap<>(builder.properties);
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getProperties() {
        return new LinkedHashMap<>(properties);
    }

    public CustomEvent track() {
        UAirship.shared().getAnalytics().addEvent(this);
        return this;
    }

    public static class Builder {

        private final String eventName;
        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent create() {
            return new CustomEvent(this);
        }
    }
}
