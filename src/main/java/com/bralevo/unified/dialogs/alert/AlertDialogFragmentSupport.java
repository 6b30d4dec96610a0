/*
 * Does the same alert wiring as the platform variant, but on the support-library DialogFragment.
 * An Alert created in the constructor gets the dialog, view and lifecycle calls after super, and
 * reads the fragment through the interface methods. Attach and detach report shown or gone status
 * to DialogsBehaviorUtil, keyed by manager and tag. Button-click and checkbox-state streams come
 * straight from Alert.
 */
package com.bralevo.unified.dialogs.alert;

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

import rx.Observable;

public class AlertDialogFragmentSupport extends DialogFragment implements AbstractAlertDialogFragment {

    /**
     * Built in the constructor with this fragment as its host.
     */
    private Alert alert;

    public AlertDialogFragmentSupport()
    {
        alert = new Alert(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return alert.onCreateDialog(savedInstanceState);
    }

    /**
     * The support library delivers onAttach(Context) on every API level, so no Activity overload
     * or SDK check is needed here.
     */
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
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return alert.onCreateView(inflater,container,savedInstanceState);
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

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        alert.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the current root view, which is null if none was created, along with the new
        // configuration.
        alert.onConfigurationChanged(getView(), newConfig);
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public Object getFragmentParent() {
        // Support fragments have getParentFragment on all versions, so unlike the platform variant
        // there is no SDK check.
        return getParentFragment();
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
        // Lets dismissal still go through after state is saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public Observable<Integer> observeButtonClicks()
    {
        return alert.observeButtonClicks();
    }

    public Observable<Boolean> observeCheckBoxState()
    {
        return alert.observeCheckBoxState();
    }
}
