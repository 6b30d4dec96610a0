/*
 * Tracks a login session and reports it as analytics events: its duration via a named timer, how
 * many screens were opened during it, and whether the user name is new according to a username set
 * persisted in settings. onSessionStart and onSessionEnd toggle a flag that gates the other work,
 * so repeated starts or repeated ends are ignored.
 */
package com.bralevo.middle.analytics.statistics;

import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.utils.Duration;

import java.util.HashSet;
import java.util.Set;

public final class StatisticsImpl implements Statistics {

    private static final String SETTING_KEY_ALL_USERS = "ALL_USERS";

    private final Settings settings;
    private final Analytics analytics;

    private boolean isSessionStarted;
    private int sessionScreenCount;

    public StatisticsImpl(Settings settings, Analytics analytics) {
        this.settings = settings;
        this.analytics = analytics;

        isSessionStarted = false;
        sessionScreenCount = 0;
    }

    @Override
    public void onSessionStart(String username) {
        if (!isSessionStarted) {
            Duration.start("session_duration");
            isSessionStarted = true;
            sessionScreenCount = 0;

            // Usernames seen so far are persisted, so on_sign_in_unique fires once per username
            // across sessions. The set is written back only when a new name is added.
            Set<String> usernames = settings.getCustomStringSet(SETTING_KEY_ALL_USERS);
            if (usernames == null) {
                usernames = new HashSet<>();
            }

            if (!usernames.contains(username)) {
                usernames.add(username);
                analytics.sendEvent(Events.just("on_sign_in_unique"));
                settings.setCustomStringSet(SETTING_KEY_ALL_USERS, usernames);
            }
        }
    }

    @Override
    public void onSessionEnd() {
        if (isSessionStarted) {
            final long sessionDuration = Duration.duration("session_duration");
            analytics.sendEvent(Events.just("session_duration")
                    .withPlaceholder("{sessionDuration}", String.valueOf(sessionDuration)));
            // With three onScreenOpened calls since the start, this reports 3. Both the flag and
            // the counter are then cleared, so the next session starts from zero.
            analytics.sendEvent(Events.just("session_screen_count")
                    .withPlaceholder("{sessionScreenCount}", String.valueOf(sessionScreenCount)));

            isSessionStarted = false;
            sessionScreenCount = 0;
        }
    }

    @Override
    public void onScreenOpened(String screenName) {
        // open_screen is sent even outside a session. Only screen_viewed and the counter need a
        // started session.
        analytics.sendEvent(Events.just("open_screen").withPlaceholder("{screenName}", screenName).withPlaceholder("{screen_name}", screenName));
        if (isSessionStarted) {
            sessionScreenCount++;
            analytics.sendEvent(Events.just("screen_viewed").withPlaceholder("{screenName}", screenName));
        }
    }
}
