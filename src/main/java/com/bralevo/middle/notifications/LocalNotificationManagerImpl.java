/*
 * Each backgrounding cancels the stored schedule, builds one ScheduledNotification per config
 * entry, sets its alarm and saves the new list as JSON in the local_notifications preferences.
 * Foregrounding cancels the stored alarms and saves an empty list. A reboot reloads the list and
 * sets alarms again only for entries still in the future. The saved list is the only record of
 * what was set, so cancelling has to read it before it is overwritten; alarms are matched through
 * PendingIntents whose request code is the notification id.
 */
package com.bralevo.middle.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.LocalNotificationsConfig;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the notifications of the local notifications config with the AlarmManager when the app
 * goes to the background; LocalNotificationPublisher shows them. The schedule is also kept in
 * preferences, because alarms do not survive a reboot and the configs are not loaded at boot.
 */
public class LocalNotificationManagerImpl implements INotificationManager {

    private static final String LOG_TAG = LocalNotificationManagerImpl.class.getSimpleName();

    private static final String PREFERENCES_NAME = "local_notifications";
    private static final String KEY_SCHEDULED = "scheduled";

    private final Context context;
    private final Repository repository;
    private final Gson gson = new Gson();

    public LocalNotificationManagerImpl(Context context, Repository repository) {
        // The application context is kept, so holding this manager does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.repository = repository;
    }

    /**
     * Does nothing until the config is loaded.
     */
    @Override
    public void onAppBackgrounded() {
        LocalNotificationsConfig config = repository.getLocalNotificationsConfig();
        if (config == null || config.getNotifications() == null) {
            return;
        }
        // Cancelling from the saved list before it is overwritten below matters: alarms for ids no
        // longer in the config would otherwise stay set, with nothing left to cancel them.
        cancelScheduled();
        long now = System.currentTimeMillis();
        List<ScheduledNotification> scheduled = new ArrayList<>();
        for (LocalNotificationsConfig.LocalNotification notification : config.getNotifications()) {
            ScheduledNotification item = new ScheduledNotification();
            item.id = notification.getId();
            item.title = notification.getTitle();
            item.message = notification.getMessage();
            // Channel values come from the config itself, so every notification of one run carries
            // the same channel.
            item.channelId = config.getChannelId();
            item.channelName = config.getChannelName();
            item.channelDescription = config.getChannelDescription();
            // All entries share one now, so delays count from the moment of backgrounding;
            // example: 30 minutes at now = 1,000,000 ms gives 2,800,000 ms.
            item.triggerAtMillis = now + TimeUnit.MINUTES.toMillis(notification.getDelayMinutes());
            scheduled.add(item);
            setAlarm(item);
        }
        saveScheduled(scheduled);
    }

    @Override
    public void onAppForegrounded() {
        cancelScheduled();
        // Saving an empty list means a later reboot finds nothing to schedule again.
        saveScheduled(new ArrayList<>());
    }

    /**
     * Notifications whose time passed while the device was off are dropped.
     */
    @Override
    public void onDeviceReboot() {
        long now = System.currentTimeMillis();
        List<ScheduledNotification> pending = new ArrayList<>();
        for (ScheduledNotification item : loadScheduled()) {
            // Only entries strictly later than now are kept; an entry due exactly now is dropped
            // as well.
            if (item.triggerAtMillis > now) {
                setAlarm(item);
                pending.add(item);
            }
        }
        // The saved list shrinks to the rescheduled entries, so past ones are not tried on the
        // next reboot.
        saveScheduled(pending);
    }

    private void setAlarm(ScheduledNotification item) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Logger.e(LOG_TAG, "No alarm service, notification " + item.id + " not scheduled");
            return;
        }
        // RTC_WAKEUP uses wall-clock time, matching triggerAtMillis from currentTimeMillis, and
        // wakes the device; from API 19 the system may deliver a set alarm later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, item.triggerAtMillis, createPendingIntent(item));
    }

    private void cancelScheduled() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        for (ScheduledNotification item : loadScheduled()) {
            // The PendingIntent is rebuilt from the saved entry with the same receiver and request
            // code, so it matches the one that was set; extras are not part of the match.
            PendingIntent pendingIntent = createPendingIntent(item);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself drops it too, so the next getBroadcast for this
            // id creates a fresh one.
            pendingIntent.cancel();
        }
    }

    private PendingIntent createPendingIntent(ScheduledNotification item) {
        Intent intent = new Intent(context, LocalNotificationPublisher.class)
                .putExtra(LocalNotificationPublisher.EXTRA_ID, item.id)
                .putExtra(LocalNotificationPublisher.EXTRA_TITLE, item.title)
                .putExtra(LocalNotificationPublisher.EXTRA_MESSAGE, item.message)
                .putExtra(LocalNotificationPublisher.EXTRA_CHANNEL_ID, item.channelId)
                .putExtra(LocalNotificationPublisher.EXTRA_CHANNEL_NAME, item.channelName)
                .putExtra(LocalNotificationPublisher.EXTRA_CHANNEL_DESCRIPTION, item.channelDescription);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
        // so rescheduling carries current texts; FLAG_IMMUTABLE exists from API 23 and is required
        // from API 31.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Two entries with the same id share one PendingIntent, so only the alarm set last stays.
        return PendingIntent.getBroadcast(context, item.id, intent, flags);
    }

    private List<ScheduledNotification> loadScheduled() {
        String json = getPreferences().getString(KEY_SCHEDULED, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            List<ScheduledNotification> scheduled = gson.fromJson(json, new TypeToken<List<ScheduledNotification>>() {
            }.getType());
            // fromJson gives null for a JSON null, and a parse failure also falls back to an empty
            // list, so then nothing is cancelled or rescheduled.
            return scheduled != null ? scheduled : new ArrayList<>();
        } catch (RuntimeException e) {
            Logger.e(e);
            return new ArrayList<>();
        }
    }

    private void saveScheduled(List<ScheduledNotification> scheduled) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // following loadScheduled sees it.
        getPreferences().edit().putString(KEY_SCHEDULED, gson.toJson(scheduled)).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gson stores only field names, so renaming a field makes entries saved earlier read back with
     * that field at its default.
     */
    private static class ScheduledNotification {
        int id;
        String title;
        String message;
        String channelId;
        String channelName;
        String channelDescription;
        long triggerAtMillis;
    }
}
