package com.bralevo.unified.dialogs.autoplay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogListener;
import com.bralevo.unified.commons.dialogs.autoplay.AutoPlayDialogParams;
import com.bralevo.unified.commons.localization.I18N;

/**
 * Body of the autoplay dialog shared by the framework and support hosts: one button per offered
 * number of spins and a cancel button. A chosen number starts autoplay, cancel exits it; both close
 * the dialog.
 */
class Autoplay {

    private final AbstractAutoplayDialogFragment fragment;
    private AutoPlayDialogListener listener;
    private AutoPlayDialogParams params;
    private LinearLayout optionsContainer;

    Autoplay(AbstractAutoplayDialogFragment fragment) {
        this.fragment = fragment;
    }

    void setListener(AutoPlayDialogListener listener) {
        this.listener = listener;
    }

    void setParams(AutoPlayDialogParams params) {
        this.params = params;
    }

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_autoplay, container, false);

        TextView title = view.findViewById(R.id.autoplay_title);
        title.setText(I18N.get("GAMEUI_AUTOPLAY_DIALOG_TITLE"));

        optionsContainer = view.findViewById(R.id.autoplay_options);
        int[] spinsOptions = params != null && params.getSpinsOptions() != null ? params.getSpinsOptions() : new int[0];
        for (final int spins : spinsOptions) {
            Button option = (Button) inflater.inflate(R.layout.view_autoplay_option, optionsContainer, false);
            option.setText(String.valueOf(spins));
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAutoPlay(spins);
                }
            });
            optionsContainer.addView(option);
        }
        updateOrientation(view.getResources().getConfiguration());

        Button cancel = view.findViewById(R.id.autoplay_cancel);
        cancel.setText(I18N.get("LOBBY_POPUP_CANCEL"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAutoPlay();
            }
        });
        return view;
    }

    void onViewCreated(View view, Bundle savedInstanceState) {
        // A host recreated by the system has lost its listener and params, so there is nothing
        // to offer: the dialog goes away.
        if (listener == null || params == null) {
            fragment.dismissFragmentAllowingStateLoss();
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        updateOrientation(newConfig);
    }

    void exitAutoPlay() {
        fragment.dismissFragmentAllowingStateLoss();
        if (listener != null) {
            listener.onAutoPlayExit();
        }
    }

    private void startAutoPlay(int spins) {
        fragment.dismissFragmentAllowingStateLoss();
        if (listener != null) {
            listener.onAutoPlayStarted(spins);
        }
    }

    /**
     * The options sit in one row in landscape and in one column in portrait.
     */
    private void updateOrientation(Configuration configuration) {
        if (optionsContainer != null) {
            optionsContainer.setOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }
    }
}
