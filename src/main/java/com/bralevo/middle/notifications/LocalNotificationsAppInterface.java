package com.bralevo.middle.notifications;

/**
 * Implemented by the application, so the notification receiver can reach the app.
 */
public interface LocalNotificationsAppInterface {

    boolean isAppBackgrounded();

    void onDeviceReboot();
}
