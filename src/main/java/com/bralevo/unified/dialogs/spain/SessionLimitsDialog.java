/*
 * A caller opens the dialog through show() and gets back a stream that emits one
 * SessionLimitsEvent and then completes when OK is tapped, after which the dialog dismisses
 * itself. The three fields are parsed leniently, with a comma taken as the decimal point and
 * unparsable text counted as zero. A shared watcher re-checks all three on each edit, so OK
 * follows the current input. Back is swallowed, and the retained instance keeps the stream alive
 * across configuration changes. Styling comes from the game UI config when it defines a style of
 * its own for this dialog.
 */
package com.bralevo.unified.dialogs.spain;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.spain.SessionLimitsEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.BaseDialogFragment;
import com.bralevo.unified.utils.StyleHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Spain's session limits, set by the player when a real-money game starts: the time limit and the
 * notice interval in minutes, the loss limit in money. OK is enabled once each is above zero.
 */
public class SessionLimitsDialog extends BaseDialogFragment {

    /**
     * A PublishSubject does not replay: the caller gets the event only if it subscribed before OK
     * was tapped.
     */
    private final PublishSubject<SessionLimitsEvent> limits = PublishSubject.create();

    private EditText timeLimit;
    private EditText lossLimit;
    private EditText noticeInterval;
    private Button confirmButton;

    /**
     * show() commits the fragment transaction asynchronously, so the views do not exist yet when
     * the subject is returned.
     */
    public static Observable<SessionLimitsEvent> show(FragmentManager fm) {
        SessionLimitsDialog dialog = new SessionLimitsDialog();
        dialog.show(fm, "SessionLimitsDialog");
        return dialog.limits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the subject its caller subscribed to, across configuration
        // changes; a recreated instance would emit on a new subject nobody listens to.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_es_session_limits, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = findViewById(R.id.dialog_title);
        timeLimit = findViewById(R.id.time_limit);
        lossLimit = findViewById(R.id.loss_limit);
        noticeInterval = findViewById(R.id.notice_interval);
        confirmButton = findViewById(R.id.confirm_button);

        title.setText(I18N.get("GAMEUI_SPAIN_REGULATION_LIMITS_TITLE"));
        timeLimit.setHint(I18N.get("GAMEUI_SPAIN_REGULATION_LIMITS_TIME"));
        lossLimit.setHint(I18N.get("GAMEUI_SPAIN_REGULATION_LIMITS_LOSS"));
        noticeInterval.setHint(I18N.get("GAMEUI_SPAIN_REGULATION_LIMITS_NOTICE"));
        confirmButton.setText(I18N.get("LOBBY_BUTTON_OK"));
        // Runs after the fields are found, because it styles them too.
        setupUiFromConfig(title);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparsable text counts as 0, so "0,0" in any field leaves OK disabled,
                // while 30, 50 and 10 enable it.
                confirmButton.setEnabled(valueOf(timeLimit) > 0 && valueOf(lossLimit) > 0 && valueOf(noticeInterval) > 0);
            }
        };
        timeLimit.addTextChangedListener(watcher);
        lossLimit.addTextChangedListener(watcher);
        noticeInterval.addTextChangedListener(watcher);
        // Starts disabled because the fields start empty and the watcher fires only on edits.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            // Minutes to seconds, money to cents: 30 minutes are 1800 s, 50,5 are 5050 cents.
            limits.onNext(new SessionLimitsEvent(Math.round(valueOf(timeLimit) * 60),
                    Math.round(valueOf(lossLimit) * 100), Math.round(valueOf(noticeInterval) * 60)));
            // Ends the stream after its single value, before the dialog closes.
            limits.onCompleted();
            dismiss();
        });
    }

    /**
     * The limits are needed before any stake, so back keeps the dialog: like a modal dialog, it is
     * left only through OK.
     */
    @Override
    protected void onBackClicked() {
    }

    /**
     * " 12,5 " becomes "12.5" and parses to 12.5; empty or non-numeric text gives 0 instead of an
     * exception.
     */
    private static double valueOf(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The layout's limits dialog style (Game_UI_Config.json), as the bring money dialog takes its
     * own.
     */
    private void setupUiFromConfig(TextView title) {
        // Reached through the application, so it needs the fragment to be attached to an activity.
        MiddleLayer model = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        Style configStyle = model.getRepository().getGameUiConfig().getSpainGameLimitsDialog();
        // With no dialog-specific style, or one equal to the shared style, the layout's defaults
        // stay.
        if (configStyle == null || configStyle.equals(model.getRepository().getCommonStyles().getSharedStyle())) {
            return;
        }
        StyleHelper.applyViewStyle(findViewById(R.id.root_layout), configStyle.getContentStyle("view:game_limits_content"));
        StyleHelper.applyLabelStyle(title, configStyle.getContentStyle("label:title_label"));
        // One text field style is applied to all three fields.
        Style fieldStyle = configStyle.getContentStyle("textfield:limit_text_field");
        StyleHelper.applyTextFieldStyle(timeLimit, fieldStyle);
        StyleHelper.applyTextFieldStyle(lossLimit, fieldStyle);
        StyleHelper.applyTextFieldStyle(noticeInterval, fieldStyle);

        Resources res = getResources();
        TypedValue sizeCoefficient = new TypedValue();
        // Reads the float coefficient resource with references resolved and passes it to the
        // button font styling.
        res.getValue(R.dimen.alert_text_size_coefficient, sizeCoefficient, true);
        Style confirmButtonStyle = configStyle.getContentStyle("button:confirm_button");
        StyleHelper.applyButtonFontStyle(confirmButton, confirmButtonStyle, sizeCoefficient.getFloat());
        // The font call above also runs with a null style; the background is replaced only when a
        // button style exists.
        if (confirmButtonStyle != null) {
            confirmButton.setBackground(StyleHelper.createButtonBackgroundDrawable(getActivity(), confirmButtonStyle, false, false, true, true));
        }
    }
}
