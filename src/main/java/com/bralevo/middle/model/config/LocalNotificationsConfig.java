/*
 * Carries the notification channel's id, name and description together with the list of
 * notifications to schedule. The four outer fields are final and are set by the constructor or by
 * Gson, and each getter returns the stored value as is, so callers share the notification list
 * rather than getting a copy.
 */
package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Local notifications scheduled while the app is in the background, and the notification channel
 * they are posted to.
 */
public class LocalNotificationsConfig {

    @SerializedName("channel_id")
    private final String channelId;

    @SerializedName("channel_name")
    private final String channelName;

    @SerializedName("channel_description")
    private final String channelDescription;

    @SerializedName("notifications")
    private final List<LocalNotification> notifications;

    /**
     * Takes the values without any checks; a null list is stored as null and returned as null by
     * getNotifications.
     */
    public LocalNotificationsConfig(String channelId, String channelName, String channelDescription,
                                    List<LocalNotification> notifications) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.notifications = notifications;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public List<LocalNotification> getNotifications() {
        return notifications;
    }

    /**
     * One notification, shown delayMinutes after the app went to the background.
     */
    public static class LocalNotification {
        /**
         * The fields of LocalNotification read as 0 or null when their keys are absent, so a
         * missing delay_minutes gives a delay of 0 minutes and a missing id gives 0.
         */
        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        @SerializedName("delay_minutes")
        private long delayMinutes;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public long getDelayMinutes() {
            return delayMinutes;
        }
    }
}
