/*
 * Builds the forgot-password screen and hands each send to the presenter, which reports back
 * through progress, error and success calls. On first creation the user name from the arguments
 * fills its field; the date-of-birth hint names the regulation date format when there is one. A
 * second button, shown only when the feature config allows restoring user names, switches the form
 * to user name mode, which changes what the send button calls. The success message is an alert,
 * and only its button asks the presenter to close the screen.
 */
package com.bralevo.unified.login.forgotpassword;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.LoadingView;

/**
 * The native forgot-password screen, opened from the login form with the user name typed there.
 */
public class ForgotPasswordFragment extends HeaderFragment<ForgotPasswordContract.Presenter, BaseLoginContract.Navigator>
        implements ForgotPasswordContract.View, AlertButtonListener {

    /**
     * The configuration of the common styles that holds this screen's content styles.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_login:login";
    private static final String STYLE_INFO_LABEL = "label:info";
    /**
     * All three text fields share this one content style.
     */
    private static final String STYLE_USERNAME = "textfield:username";
    private static final String STYLE_BUTTON = "button:login_button";

    /**
     * Written by the Builder into the arguments and read back in onViewCreated, so both sides must
     * use this same key.
     */
    private static final String USERNAME_KEY = "username";
    /**
     * Tells the success alert apart in onAlertButtonClicked; buttons of other alerts do nothing
     * here.
     */
    private static final int ALERT_ID_SUCCESS = 1000;

    /**
     * False until the user name mode button is tapped; no code here sets it back, so the form
     * stays in that mode for the life of this view.
     */
    private boolean usernameMode;
    private EditText username;
    private EditText birthDate;
    private EditText email;
    private TextView errorText;
    private LoadingView loadingView;

    public static ForgotPasswordFragment newInstance(GameInfo gameInfo, String username) {
        // The typed user name goes into the arguments; the header gets a back button and no search
        // or login button.
        return new Builder().username(username).withBack().noSearch().noLoginButton().build();
    }

    @Override
    protected ForgotPasswordContract.Presenter createPresenter(Bundle savedInstanceState) {
        // The presenter closes the screen through this navigator after the success alert.
        return new ForgotPasswordPresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    public String getScreenName() {
        return "forgot_password";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerView != null) {
            // The header view can be null, so the title is set only when it is there.
            headerView.setTitle(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"));
        }
        final TextView info = findViewById(R.id.forgot_password_info);
        info.setText(I18N.get("LOBBY_FORGOT_PASSWORD_INFO"));
        errorText = findViewById(R.id.forgot_password_error);
        username = findViewById(R.id.forgot_password_username);
        birthDate = findViewById(R.id.forgot_password_birth_date);
        email = findViewById(R.id.forgot_password_email);
        loadingView = findViewById(R.id.forgot_password_loading_view);
        loadingView.getProgressView().setIndeterminate(true);

        username.setHint(I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_LOGIN"));
        // With a format such as "dd.MM.yyyy" the hint becomes the localized birth date text
        // followed by " (dd.MM.yyyy)"; an empty format leaves the text alone, without parentheses.
        String dateFormat = getMiddle().getRepository().getRegulationConfig().getDateFormat();
        birthDate.setHint(TextUtils.isEmpty(dateFormat) ? I18N.get("LOBBY_FORGOT_PASSWORD_BIRTH_DATE")
                : I18N.get("LOBBY_FORGOT_PASSWORD_BIRTH_DATE") + " (" + dateFormat + ")");
        email.setHint(I18N.get("LOBBY_FORGOT_PASSWORD_EMAIL"));
        // Prefilled only on first creation, so text the field keeps after recreation is not
        // overwritten.
        if (savedInstanceState == null && getArguments() != null) {
            username.setText(getArguments().getString(USERNAME_KEY));
        }

        AppCompatButton send = findViewById(R.id.forgot_password_send);
        send.setText(I18N.get("LOBBY_FORGOT_PASSWORD_SEND_BUTTON"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed here; the presenter checks whether they are empty and shows
                // an error instead of sending.
                AndroidUtils.hideKeyboard(v);
                // In user name mode the user name field is hidden and its text is not sent.
                if (usernameMode) {
                    presenter.sendUsernameClicked(birthDate.getText().toString().trim(), email.getText().toString().trim());
                } else {
                    presenter.sendClicked(username.getText().toString().trim(), birthDate.getText().toString().trim(),
                            email.getText().toString().trim());
                }
            }
        });
        final AppCompatButton usernameModeButton = findViewById(R.id.forgot_password_username_mode);
        usernameModeButton.setText(I18N.get("LOBBY_FORGOT_USERNAME_BUTTON"));
        // The switch is offered only when restoring user names is enabled in the feature config.
        usernameModeButton.setVisibility(getMiddle().getRepository().getFeatureConfig().isRestoreUserNameEnabled()
                ? View.VISIBLE : View.GONE);
        usernameModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode button hides itself, so the switch happens at most once; the old error
                // and the user name field go with it, and the info text and title change to the
                // user name wording.
                usernameMode = true;
                usernameModeButton.setVisibility(View.GONE);
                username.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                info.setText(I18N.get("LOBBY_FORGOT_USERNAME_INFO"));
                if (headerView != null) {
                    headerView.setTitle(I18N.get("LOBBY_FORGOT_USERNAME_SCREEN_TITLE"));
                }
            }
        });

        // Without a style for this screen the views keep their layout look; the button and label
        // styles are applied only when present.
        Style screenStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
        if (screenStyle != null) {
            Style fieldStyle = screenStyle.getContentStyle(STYLE_USERNAME);
            StyleHelper.applyTextFieldStyle(username, fieldStyle);
            StyleHelper.applyTextFieldStyle(birthDate, fieldStyle);
            StyleHelper.applyTextFieldStyle(email, fieldStyle);
            Style buttonStyle = screenStyle.getContentStyle(STYLE_BUTTON);
            if (buttonStyle != null) {
                StyleHelper.applyButtonStyle(send, buttonStyle, true);
                // The localized text is written after the style, so it is the last text set on the
                // button.
                send.setText(I18N.get("LOBBY_FORGOT_PASSWORD_SEND_BUTTON"));
            }
            Style labelStyle = screenStyle.getContentStyle(STYLE_INFO_LABEL);
            if (labelStyle != null) {
                StyleHelper.applyLabelStyle(info, labelStyle);
                // Likewise the info text is written after the label style; at this point the form
                // is always in password mode.
                info.setText(I18N.get("LOBBY_FORGOT_PASSWORD_INFO"));
            }
        }
    }

    @Override
    public void setProgressIndicator(boolean active) {
        if (active) {
            // Starting a request hides the previous error.
            errorText.setVisibility(View.GONE);
        }
        loadingView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        // The error text may hold HTML; an empty or null error hides the view, which clears the
        // last error.
        errorText.setText(AndroidUtils.fromHtml(error));
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showSuccess(String message) {
        // The OK button comes back through onAlertButtonClicked with this request id.
        Alert.builder()
                .requestId(ALERT_ID_SUCCESS)
                .message(message)
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onAlertButtonClicked(int requestId, int buttonId, Bundle extras) {
        if (requestId == ALERT_ID_SUCCESS) {
            // Only confirming the success message leaves the screen.
            presenter.onSuccessClosed();
        }
    }

    static class Builder extends HeaderFragment.Builder<ForgotPasswordFragment> {
        private String username;

        Builder username(String username) {
            this.username = username;
            return this;
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            // The user name may be null when the login form had none.
            args.putString(USERNAME_KEY, username);
        }

        @Override
        protected ForgotPasswordFragment createFragment() {
            return new ForgotPasswordFragment();
        }
    }
}
