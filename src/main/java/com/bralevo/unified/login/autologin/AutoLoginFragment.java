/*
 * Builds an AutoLoginPresenter from the credentials, tokens and extras in its arguments, and from
 * a flag kept in the saved instance state that tells whether the login was already started. A
 * recreated fragment therefore does not log in a second time. The presenter drives the
 * indeterminate loading view and two alerts through the View methods. Button clicks on those
 * alerts come back through onAlertButtonClicked and are routed by request id: the error alert
 * leads to onErrorClosed, the terms alert leads to acceptTermsAndConditions.
 */
package com.bralevo.unified.login.autologin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.BaseFragment;
import com.bralevo.unified.view.LoadingView;

/**
 * A loading screen shown while the player is logged in with what a web page handed over. Errors
 * are shown in an alert; closing it leaves the screen.
 */
public class AutoLoginFragment extends BaseFragment<AutoLoginContract.Presenter, HeaderContract.Navigator>
        implements AutoLoginContract.View, AlertButtonListener {

    /**
     * Keys of the fragment arguments. LOGIN_STARTED is a key of the saved instance state, not of
     * the arguments.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TEMP_TOKEN = "tempToken";
    private static final String EXTERNAL_TOKEN = "externalToken";
    private static final String EXTRAS = "extras";
    private static final String LOGIN_STARTED = "loginStarted";

    /**
     * The request ids tell onAlertButtonClicked which of the two alerts was answered.
     */
    private static final int ALERT_ID_ERROR = 1000;
    private static final int ALERT_ID_TERMS_AND_CONDITIONS = 1001;
    /**
     * The tag lets showError find an error alert that is already on screen.
     */
    private static final String ERROR_DIALOG_TAG = "autoLoginError";

    private LoadingView loadingView;

    /**
     * Any of the strings may be null. The presenter chooses the login method by which of them are
     * non-empty.
     */
    public static Fragment newInstance(String username, String password, String tempToken, String externalToken, Bundle extras) {
        Bundle args = new Bundle();
        args.putString(USERNAME, username);
        args.putString(PASSWORD, password);
        args.putString(TEMP_TOKEN, tempToken);
        args.putString(EXTERNAL_TOKEN, externalToken);
        args.putBundle(EXTRAS, extras);
        AutoLoginFragment fragment = new AutoLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AutoLoginContract.Presenter createPresenter(Bundle savedInstanceState) {
        // Without arguments, every value is null. The presenter then finds nothing to log in with
        // and removes the screen.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The flag is false on first creation, so the presenter starts the login on its first
        // onStart. After recreation it is the value saved in onSaveInstanceState.
        return new AutoLoginPresenter(this, navigator, getMiddle(),
                args.getString(USERNAME),
                args.getString(PASSWORD),
                args.getString(TEMP_TOKEN),
                args.getString(EXTERNAL_TOKEN),
                args.getBundle(EXTRAS),
                savedInstanceState != null && savedInstanceState.getBoolean(LOGIN_STARTED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = findViewById(R.id.auto_login_loading_view);
        loadingView.getProgressView().setIndeterminate(true);
        loadingView.setText(I18N.get("LOBBY_AUTO_LOGIN_MESSAGE"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter is cast to AutoLoginPresenter to read its flag. Saving true here keeps a
        // recreated screen from starting another login.
        outState.putBoolean(LOGIN_STARTED, ((AutoLoginPresenter) presenter).isLoginStarted());
    }

    @Override
    protected String getScreenName() {
        return "auto_login";
    }

    @Override
    public void showProgress() {
        // loadingView is set only in onViewCreated; until then, calls from the presenter change
        // nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(String message) {
        if (loadingView != null) {
            // The spinner is hidden while the error alert is up.
            loadingView.setVisibility(View.GONE);
        }
        // While one error alert is showing, later errors are dropped along with their messages, so
        // only one is shown at a time.
        if (getChildFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG) == null) {
            Alert.builder()
                    .requestId(ALERT_ID_ERROR)
                    .message(message)
                    .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                    .show(getChildFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    @Override
    public void showTermsAndConditions(String url) {
        // This alert has no tag, so it is not checked against one already shown; each call opens
        // another.
        Alert.builder()
                .requestId(ALERT_ID_TERMS_AND_CONDITIONS)
                .title(I18N.get("LOBBY_TEXT_TERMS_AND_CONDITIONS"))
                .contentUrl(url)
                .positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
                .negativeButton(I18N.get("LOBBY_POPUP_DECLINE"))
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onAlertButtonClicked(int requestId, int buttonId, Bundle extras) {
        if (requestId == ALERT_ID_ERROR) {
            presenter.onErrorClosed();
        } else if (requestId == ALERT_ID_TERMS_AND_CONDITIONS) {
            // Any button other than the positive one counts as declining, which forces a logout in
            // the presenter.
            presenter.acceptTermsAndConditions(buttonId == Alert.BUTTON_POSITIVE);
        }
    }
}
