/*
 * Shows the same autoplay dialog as the platform variant, but on the support-library
 * DialogFragment. An Autoplay built in the constructor supplies the view and handles cancel and
 * configuration changes, with the listener and params set through setData. Attach and detach
 * report status to DialogsBehaviorUtil, keyed by manager and tag.
 */
package com.bralevo.unified.dialogs.autoplay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogListener;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogParams;

public class AutoPlayDialogSupport extends DialogFragment implements AbstractAutoplayDialogFragment {

    Autoplay mAutoplay;

    public AutoPlayDialogSupport() {
        mAutoplay = new Autoplay(this);
    }

    /**
     * Stores the values in Autoplay only; they are not placed in the fragment's arguments.
     */
    public void setData( AutoPlayDialogListener listener,  AutoPlayDialogParams autoPlayDialogParams) {
        mAutoplay.setListener(listener);
        mAutoplay.setParams(autoPlayDialogParams);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        // Null when not shown as a dialog; the no-title feature must be requested before the
        // dialog's content view is set.
        if(getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Reapplied on each view creation, so back presses and outside touches do not cancel the
        // dialog by themselves.
        setCancelable(false);

        return mAutoplay.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, getFragmentManager(), getTag());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Any cancel of the dialog exits autoplay after super has run.
        mAutoplay.exitAutoPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAutoplay.onConfigurationChanged(newConfig);
    }

    @Override
    public void dismissFragmentAllowingStateLoss() {
        dismissAllowingStateLoss();
    }
}
