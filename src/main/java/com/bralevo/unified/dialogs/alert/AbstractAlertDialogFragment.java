/*
 * Gives shared alert code one set of calls for a fragment's activity, parent, arguments,
 * cancelability and dismissal.
 */
package com.bralevo.unified.dialogs.alert;

import android.app.Activity;
import android.os.Bundle;

interface AbstractAlertDialogFragment {

    Activity getFragmentActivity();

    Object getFragmentParent();

    Bundle getFragmentArguments();

    void setFragmentCancelable(boolean cancelable);

    void dismissFragmentAllowingStateLoss();
}
