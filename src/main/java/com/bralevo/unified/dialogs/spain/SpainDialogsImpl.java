/*
 * Implements SpainDialogs by showing the session limits dialog on the activity's framework
 * fragment manager and handing back its one-shot limits stream.
 */
package com.bralevo.unified.dialogs.spain;

import android.app.Activity;

import com.bralevo.unified.commons.dialogs.spain.SessionLimitsEvent;
import com.bralevo.unified.commons.dialogs.spain.SpainDialogs;

import rx.Observable;

/**
 * The lobby's Spanish regulation dialogs.
 */
public class SpainDialogsImpl implements SpainDialogs {

    @Override
    public Observable<SessionLimitsEvent> showSessionLimitsDialog(Activity activity) {
        return SessionLimitsDialog.show(activity.getFragmentManager());
    }
}
