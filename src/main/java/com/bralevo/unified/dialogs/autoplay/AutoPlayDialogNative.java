/*
 * Shows autoplay as a non-cancelable, title-less platform DialogFragment whose content and
 * behaviour come from an Autoplay built in the constructor. setData passes the listener and params
 * to Autoplay, and view creation, view-created, cancel and configuration callbacks are then
 * forwarded to it. Attach and detach report shown or gone status to DialogsBehaviorUtil, keyed by
 * manager and tag.
 */
package com.bralevo.unified.dialogs.autoplay;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogListener;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogParams;

public class AutoPlayDialogNative extends DialogFragment implements AbstractAutoplayDialogFragment {

    Autoplay mAutoplay;

    public AutoPlayDialogNative() {
        mAutoplay = new Autoplay(this);
    }

    /**
     * Only stores the values in Autoplay; nothing here puts them in the fragment's arguments.
     */
    public void setData( AutoPlayDialogListener listener,  AutoPlayDialogParams autoPlayDialogParams) {
        mAutoplay.setListener(listener);
        mAutoplay.setParams(autoPlayDialogParams);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        // getDialog() is null when the fragment is not shown as a dialog, and the title feature
        // must be requested before the dialog's content is set.
        if(getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Turns off back-press and outside-touch cancelling each time the view is built.
        setCancelable(false);

        return mAutoplay.onCreateView(inflater, container, savedInstanceState);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAutoplay.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Leaves autoplay through Autoplay after the base cancel handling has run.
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
