/*
 * Shows the reality check dialog for a dialog id over an activity, and hides it.
 */
package com.bralevo.unified.commons.dialogs.realitycheck;

import android.app.Activity;

public interface RealityCheckDialogs {

    void showRealityCheckDialog(Activity activity, String dialogId, String message);

    void hideDialog(Activity activity);
}
