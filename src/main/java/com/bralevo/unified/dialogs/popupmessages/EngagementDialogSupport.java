/*
 * Support-library host of a popup message, built by EngagementDialogDelegate from the JSON
 * argument read in onCreate. That delegate must exist before the other forwarded callbacks run.
 * Attach and detach report the showing state to DialogsBehaviorUtil rather than to the delegate.
 * Unlike the framework EngagementDialog, it also sizes the dialog window in onStart. The delegate
 * reaches the activity and a state-loss-tolerant dismiss back through IEngagementDialogFragment.
 */
package com.bralevo.unified.dialogs.popupmessages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.dialogs.CommonDialogsImpl;

/**
 * Support-library twin of EngagementDialog. It forwards the same callbacks in the same order to the
 * shared EngagementDialogDelegate.
 */
public class EngagementDialogSupport extends DialogFragment implements IEngagementDialogFragment {

    private EngagementDialogDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An arguments Bundle is required; without one getArguments() is null and this line
        // throws.
        delegate = new EngagementDialogDelegate(this, getArguments().getString(CommonDialogsImpl.DIALOG_INFO_JSON));
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The delegate supplies the whole Dialog; the default from super is not used.
        return delegate.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return delegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Marks the dialog as showing under this fragment manager and tag; onDetach clears the
        // same pair.
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, getFragmentManager(), getTag());
    }

    /**
     * The dialog's window takes the delegate's width of 320 dp once it exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the window is sized after that: 320 dp converted to
        // pixels for the screen density, with the height following the content.
        getDialog().getWindow().setLayout(AndroidUtils.dpToPixels(getActivity(), 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public Activity getFragmentActivity() {
        // Null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void dismissFragmentAllowingStateLoss() {
        // Does not throw if the activity state was already saved.
        dismissAllowingStateLoss();
    }
}
