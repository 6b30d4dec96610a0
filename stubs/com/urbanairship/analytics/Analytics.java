/*
 * Stand-in for com.urbanairship.analytics.Analytics (Urban Airship SDK, not on the class path):
 * keeps the tracked custom events and screens, readable back through its getters.
 */
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    private final List<CustomEvent> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    public synchronized void addEvent(CustomEvent event) {
        System.out.println("[Urban Airship stand-in] event " + event.getEventName() + " " + event.getProperties());
        events.add(event);
    }

    public synchronized List<CustomEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void trackScreen(String screen) {
        System.out.println("[Urban Airship stand-in] screen " + screen);
        screens.add(screen);
    }

    public synchronized List<String> getScreens() {
        return new ArrayList<>(screens);
    }
}
