package com.bralevo.unified.dialogs.autoplay;

import android.app.Activity;

/**
 * Lets Autoplay drive either the framework or the support DialogFragment.
 */
interface AbstractAutoplayDialogFragment {

    Activity getFragmentActivity();

    void dismissFragmentAllowingStateLoss();
}
