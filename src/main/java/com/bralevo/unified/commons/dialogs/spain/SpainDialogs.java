package com.bralevo.unified.commons.dialogs.spain;

import android.app.Activity;

import rx.Observable;

/**
 * Dialogs of the Spanish regulation, reached through the lobby.
 */
public interface SpainDialogs {
    Observable<SessionLimitsEvent> showSessionLimitsDialog(Activity activity);
}
