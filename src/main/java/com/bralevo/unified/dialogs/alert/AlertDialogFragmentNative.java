/*
 * Runs an alert as a platform DialogFragment by handing its dialog, view and lifecycle work to an
 * Alert built in the constructor with this fragment. Each lifecycle override calls super first and
 * then Alert, and the interface methods give Alert the fragment's activity, parent, arguments,
 * cancel flag and dismissal. Attach and detach report the dialog as shown or gone to
 * DialogsBehaviorUtil's shared instance, keyed by fragment manager and tag. Callers subscribe to
 * button clicks and checkbox state through the two observe methods, which return Alert's streams.
 */
package com.bralevo.unified.dialogs.alert;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;

import rx.Observable;

public class AlertDialogFragmentNative extends DialogFragment implements AbstractAlertDialogFragment {
    /**
     * One Alert per fragment instance, created before any lifecycle callback runs.
     */
    private Alert alert;

    public AlertDialogFragmentNative() {
        alert = new Alert(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return alert.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return alert.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        alert.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        alert.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        alert.onPause();
    }

    /**
     * From API 23 on, the status is set only here, since the Activity overload skips it on those
     * versions.
     */
    @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Below API 23 the framework calls only this overload, so the status is marked here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Marks the dialog as gone, using the same manager and tag as on attach.
            DialogsBehaviorUtil.getInstance().setDialogStatus(false, getFragmentManager(), getTag());
        }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        alert.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is null if no content view was created, and Alert receives it as is.
        alert.onConfigurationChanged(getView(), newConfig);
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public Object getFragmentParent() {
        // Platform getParentFragment arrived in API 17, so on API 16 and below this returns null
        // instead of calling it.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? getParentFragment() : null;
    }

    @Override
    public Bundle getFragmentArguments() {
        return getArguments();
    }

    @Override
    public void setFragmentCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void dismissFragmentAllowingStateLoss() {
        // Dismisses even after state is saved, where a plain dismiss() would throw.
        dismissAllowingStateLoss();
    }

    public Observable<Integer> observeButtonClicks() {
        return alert.observeButtonClicks();
    }

    public Observable<Boolean> observeCheckBoxState() {
        return alert.observeCheckBoxState();
    }
}
