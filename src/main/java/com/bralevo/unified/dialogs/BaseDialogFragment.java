package com.bralevo.unified.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.unified.R;

/**
 * Framework dialog fragment with no title and the lobby dialog theme. Back goes to onBackClicked,
 * which dismisses unless a subclass does something else.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AlertDialog) {
            @Override
            public void onBackPressed() {
                onBackClicked();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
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

    /**
     * A retained dialog fragment would lose its dialog on recreation without this.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    protected void onBackClicked() {
        dismiss();
    }

    /**
     * Looks in the fragment's own view, which exists from onCreateView on.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewById(int id) {
        return (V) getView().findViewById(id);
    }
}
