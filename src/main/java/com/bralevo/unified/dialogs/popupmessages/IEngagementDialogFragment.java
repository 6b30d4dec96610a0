/*
 * Exposes an engagement popup fragment's activity and dialog, plus a dismiss that tolerates state
 * loss.
 */
package com.bralevo.unified.dialogs.popupmessages;

import android.app.Activity;
import android.app.Dialog;

public interface IEngagementDialogFragment {
    Activity getFragmentActivity();
    Dialog getDialog();
    void dismissFragmentAllowingStateLoss();
}
