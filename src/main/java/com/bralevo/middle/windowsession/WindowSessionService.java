/*
 * Source of user-state changes and bonus notifications for WindowSessionManager, and the place
 * where the user's accept or decline answer to a notification is sent.
 */
package com.bralevo.middle.windowsession;

import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;

import io.reactivex.Observable;

public interface WindowSessionService {

    Observable<Boolean> getUserStateObservable();

    Observable<BonusNotification> getBonusNotificationObservable();

    void acceptDialog(boolean accept, WindowSessionNotification dialog);

    class WindowSessionException extends Throwable {
        WindowSessionException(String message) {
            // The given message is prefixed with fixed text.
            super("Cannot initiate window session. OG message: " + message);
        }
    }
}
