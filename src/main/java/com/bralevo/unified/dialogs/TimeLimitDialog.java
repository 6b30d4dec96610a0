/*
 * Shows the time-limit dialog through a framework fragment manager. The static show call replaces
 * any TimeLimitDialog already shown, puts the texts and flags in the arguments and keeps the
 * listener in a field. onCreate makes the dialog cancelable only when it is not modal;
 * onViewCreated fills the texts and builds the buttons. Each button dismisses the dialog and then
 * calls the listener.
 */
package com.bralevo.unified.dialogs;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.DialogType;
import com.bralevo.unified.commons.localization.I18N;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the player that the session time limit is reached. When extending is allowed, each
 * reminder that is a number of minutes becomes an "extend" button; the lobby button is always
 * there. A modal dialog can only be left through its buttons.
 */
public class TimeLimitDialog extends BaseDialogFragment {

    private static final String TAG = "timeLimitDialog";
    private static final String KEY_TIME_LIMIT = "timeLimit";
    private static final String KEY_REMINDERS = "reminders";
    private static final String KEY_MODAL = "modal";
    private static final String KEY_CAN_EXTEND = "canExtend";

    /**
     * The listener lives only in the instance; a dialog recreated by the system has none and
     * closes itself.
     */
    private CommonDialogs.TimeLimitDialogListener listener;

    /**
     * The fragment manager must not be null; it is used without a check.
     */
    public static void show(FragmentManager fragmentManager, String timeLimit, List<String> reminders, DialogType displayType,
                            boolean canExtend, CommonDialogs.TimeLimitDialogListener listener) {
        android.app.Fragment shown = fragmentManager.findFragmentByTag(TAG);
        if (shown instanceof TimeLimitDialog) {
            ((TimeLimitDialog) shown).dismissAllowingStateLoss();
        }
        Bundle args = new Bundle();
        args.putString(KEY_TIME_LIMIT, timeLimit);
        // The reminders are copied into a new list, and null becomes an empty one, so the view
        // code can loop over them without a check.
        args.putStringArrayList(KEY_REMINDERS, reminders != null ? new ArrayList<>(reminders) : new ArrayList<String>());
        // Every display type except NON_MODAL counts as modal; onCreate also falls back to modal
        // when the flag is missing.
        args.putBoolean(KEY_MODAL, displayType != DialogType.NON_MODAL);
        args.putBoolean(KEY_CAN_EXTEND, canExtend);

        TimeLimitDialog dialog = new TimeLimitDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        // Committing while allowing state loss lets the dialog appear even after the activity has
        // saved its state. The listener is set before the commit, so the view code always finds it
        // on a fresh instance.
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not cancelable, touching outside or pressing back does not cancel it.
        setCancelable(!getArguments().getBoolean(KEY_MODAL, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_time_limit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a listener the buttons would have nothing to call, so the dialog closes before
        // any view is filled.
        if (listener == null) {
            dismissAllowingStateLoss();
            return;
        }
        Bundle args = getArguments();

        TextView title = findViewById(R.id.time_limit_title);
        title.setText(I18N.get("LOBBY_TIME_LIMIT_DIALOG_TITLE"));
        TextView message = findViewById(R.id.time_limit_message);
        // A missing time limit shows as the text "null" in the message.
        message.setText(I18N.get("LOBBY_TIME_LIMIT_DIALOG_MESSAGE").replace("{0}", String.valueOf(args.getString(KEY_TIME_LIMIT))));

        LinearLayout extendButtons = findViewById(R.id.time_limit_extend_buttons);
        if (args.getBoolean(KEY_CAN_EXTEND)) {
            // For example, "15 min" becomes an extend button reading with 15 in place of {0},
            // while "soon" adds no button.
            for (String reminder : args.getStringArrayList(KEY_REMINDERS)) {
                final Integer minutes = parseMinutes(reminder);
                if (minutes == null) {
                    continue;
                }
                Button extend = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.view_autoplay_option, extendButtons, false);
                extend.setText(I18N.get("LOBBY_TIME_LIMIT_DIALOG_EXTEND").replace("{0}", String.valueOf(minutes)));
                extend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before the callback means the listener may show a new dialog
                        // without this one still covering it.
                        dismissAllowingStateLoss();
                        listener.extend(minutes);
                    }
                });
                extendButtons.addView(extend);
            }
        }

        Button lobby = findViewById(R.id.time_limit_lobby_button);
        lobby.setText(I18N.get("LOBBY_TIME_LIMIT_DIALOG_GO_TO_LOBBY"));
        lobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                listener.goToLobby();
            }
        });
    }

    @Override
    protected void onBackClicked() {
        // Back does nothing while the dialog is modal.
        if (isCancelable()) {
            super.onBackClicked();
        }
    }

    /**
     * Reads the first whitespace-separated word as whole minutes, so " 30 min" gives 30. Null,
     * empty, non-numeric, overflowing, zero or negative values give null.
     */
    private static Integer parseMinutes(String reminder) {
        if (reminder == null) {
            return null;
        }
        try {
            int minutes = Integer.parseInt(reminder.trim().split("\\s+")[0]);
            return minutes > 0 ? minutes : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
