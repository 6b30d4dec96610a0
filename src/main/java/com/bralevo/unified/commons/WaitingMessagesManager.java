/*
 * Hooks for dialog closing, logout, pause and Activity resume, plus a separate single-method
 * before-logout callback.
 */
package com.bralevo.unified.commons;

import android.app.Activity;

public interface WaitingMessagesManager {

    void onAlertDialogClosed();
    void onBeforeLogout();

    void onPause();

    void onResume(Activity activity);


    interface OnBeforeLogoutCallback {

        void onBeforeLogout();
    }
}
