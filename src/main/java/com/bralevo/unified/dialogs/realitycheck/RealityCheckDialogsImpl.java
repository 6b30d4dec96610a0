/*
 * Shows and hides the reality-check alert, a Continue/Stop prompt that carries the dialog id in
 * its extras. Both calls go through one fixed fragment tag, so hideDialog finds whatever
 * showRealityCheckDialog put up. Each call picks the support or the framework fragment manager
 * depending on whether the activity is a FragmentActivity.
 */
package com.bralevo.unified.dialogs.realitycheck;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.utils.Logger;

public class RealityCheckDialogsImpl implements RealityCheckDialogs {
    private static final String TAG = RealityCheckDialogsImpl.class.getSimpleName();

    /**
     * The show and hide paths both use this tag, which is how the hide path finds the shown alert.
     */
    private static final String REALITY_CHECK_DIALOG_TAG = "realityCheckDialog";

    @Override
    public void showRealityCheckDialog(Activity activity, String dialogId, String message) {
        Bundle extras = new Bundle();
        extras.putString("dialogId", dialogId);
        Alert.Builder builder = Alert.builder()
                .requestId(21)
                .message(message)
                .listenUrlClicks(true)
                .extras(extras)
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_REALITY_CHECK_BUTTON_CONTINUE"))
                .negativeButtonId(108)
                .negativeButton(I18N.get("LOBBY_REALITY_CHECK_BUTTON_STOP"));
        showAlert(activity, REALITY_CHECK_DIALOG_TAG, builder);
    }

    @Override
    public void hideDialog(Activity activity) {
        hideAlert(activity, REALITY_CHECK_DIALOG_TAG);
    }

    private void showAlert(Activity activity, String tag, Alert.Builder alertBuilder) {
        // A finishing activity gets no alert. The request is only logged, so the caller gets no
        // sign that it was dropped.
        if (!activity.isFinishing()) {
            if (activity instanceof FragmentActivity) {
                alertBuilder.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
            } else {
                alertBuilder.show(activity.getFragmentManager(), tag);
            }
        } else {
            Logger.e(TAG, "Can not show alert while activity is finishing");
        }
    }

    private void hideAlert(Activity activity, String tag) {
        // This must use the same manager type that the show branch picked, since each manager
        // keeps its own fragments.
        if (activity instanceof FragmentActivity) {
            DialogFragment dialogFragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag(tag);
            // Null when no alert with the tag is showing, and then hiding does nothing;
            // dismissAllowingStateLoss also works after the activity's state has been saved.
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        } else {
            // Framework counterpart, for activities that are not a FragmentActivity.
            android.app.DialogFragment dialogFragment = (android.app.DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(tag);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }
}
