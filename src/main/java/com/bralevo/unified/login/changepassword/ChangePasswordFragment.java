/*
 * Created through its Builder, which sets up a header with a back button, no search and no login
 * button, and stores the pending game in the arguments. createPresenter wraps that game in a
 * BaseLoginModel for ChangePasswordPresenter. On submit, the screen hides the keyboard and passes
 * the raw text of the three password fields to the presenter. The presenter answers through
 * setProgressIndicator and showError. Fields and button take the login screen's style when it is
 * configured, and the button label is set last.
 */
package com.bralevo.unified.login.changepassword;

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
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginModel;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.LoadingView;

import java.util.Collections;

/**
 * Change-password screen shown when the server asks the player to reset the password during
 * login. The game the player was about to open stays with the login flow.
 */
public class ChangePasswordFragment extends HeaderFragment<ChangePasswordContract.Presenter, BaseLoginContract.Navigator>
        implements ChangePasswordContract.View {

    /**
     * The screen reuses the login screen's style config. getConfigType hands it to the header base
     * as well.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_login:login";
    private static final String STYLE_PASSWORD = "textfield:password";
    private static final String STYLE_BUTTON = "button:login_button";
    /**
     * Argument key, written by Builder.setupArgs and read in createPresenter.
     */
    private static final String GAME_KEY = "game";

    private TextView errorText;
    private LoadingView loadingView;

    public static ChangePasswordFragment newInstance(GameInfo gameInfo) {
        return new Builder().gameInfo(gameInfo).withBack().noSearch().noLoginButton().build();
    }

    @Override
    protected ChangePasswordContract.Presenter createPresenter(Bundle savedInstanceState) {
        // With missing arguments or no stored game, the model gets a null game.
        GameInfo gameInfo = getArguments() != null ? (GameInfo) getArguments().getParcelable(GAME_KEY) : null;
        // The model is built with no action, an empty map and null for the other parts. The
        // presenter uses it to check the new password.
        BaseLoginModel model = new BaseLoginModel(getContext(), gameInfo, Action.None, null,
                Collections.<String, String>emptyMap(), null);
        return new ChangePasswordPresenter(this, navigator, getMiddle(), model);
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    public String getScreenName() {
        return "change_password";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header view can be absent, so the title is set only when it exists.
        if (headerView != null) {
            headerView.setTitle(I18N.get("LOBBY_CHANGE_PASSWORD_SCREEN_TITLE"));
        }
        TextView info = findViewById(R.id.change_password_info);
        info.setText(I18N.get("LOBBY_CHANGE_PASSWORD_INFO"));
        errorText = findViewById(R.id.change_password_error);
        final EditText oldPassword = findViewById(R.id.change_password_old);
        final EditText newPassword = findViewById(R.id.change_password_new);
        final EditText confirmation = findViewById(R.id.change_password_confirm);
        oldPassword.setHint(I18N.get("LOBBY_CHANGE_PASSWORD_OLD_PASSWORD"));
        newPassword.setHint(I18N.get("LOBBY_CHANGE_PASSWORD_NEW_PASSWORD"));
        confirmation.setHint(I18N.get("LOBBY_CHANGE_PASSWORD_CONFIRM_PASSWORD"));
        loadingView = findViewById(R.id.change_password_loading_view);
        loadingView.getProgressView().setIndeterminate(true);

        AppCompatButton submit = findViewById(R.id.change_password_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the presenter shows progress or an error.
                AndroidUtils.hideKeyboard(v);
                // The text is passed unchecked; all validation happens in the presenter.
                presenter.changePasswordClicked(oldPassword.getText().toString(), newPassword.getText().toString(),
                        confirmation.getText().toString());
            }
        });

        Style screenStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
        if (screenStyle != null) {
            Style fieldStyle = screenStyle.getContentStyle(STYLE_PASSWORD);
            // All three fields share the password field style.
            StyleHelper.applyTextFieldStyle(oldPassword, fieldStyle);
            StyleHelper.applyTextFieldStyle(newPassword, fieldStyle);
            StyleHelper.applyTextFieldStyle(confirmation, fieldStyle);
            Style buttonStyle = screenStyle.getContentStyle(STYLE_BUTTON);
            // The submit button is styled only when the config has a button entry.
            if (buttonStyle != null) {
                StyleHelper.applyButtonStyle(submit, buttonStyle, true);
            }
        }
        // The label is set after any styling, so it always shows the localized text.
        submit.setText(I18N.get("LOBBY_CHANGE_PASSWORD_BUTTON"));
    }

    @Override
    public void setProgressIndicator(boolean active) {
        // Starting progress clears an earlier error. Stopping progress leaves any error that is
        // shown in place.
        if (active) {
            errorText.setVisibility(View.GONE);
        }
        loadingView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        // The message is rendered as HTML; an empty or null message hides the error label.
        errorText.setText(AndroidUtils.fromHtml(error));
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds the game argument on top of the header arguments written by the base builder.
     */
    static class Builder extends HeaderFragment.Builder<ChangePasswordFragment> {
        private GameInfo gameInfo;

        Builder gameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            args.putParcelable(GAME_KEY, gameInfo);
        }

        @Override
        protected ChangePasswordFragment createFragment() {
            return new ChangePasswordFragment();
        }
    }
}
