package com.bralevo.middle.notifications;

/**
 * Local notifications shown while the app is in the background.
 */
public interface INotificationManager {

    /**
     * Schedules the notifications of the local notifications config, each its delay after now.
     */
    void onAppBackgrounded();

    /**
     * Cancels the notifications that have not been shown yet.
     */
    void onAppForegrounded();

    /**
     * Schedules again the notifications that were pending when the device was switched off.
     */
    void onDeviceReboot();
}
