/*
 * Runs the native login screen, in either a popup layout or a full-screen layout, and passes user
 * actions to a LoginPresenter created in createPresenter. That presenter gets a fingerprint
 * decorator and the middle layer. Every control is styled from the "screen_login:login" config
 * style, and its texts come from I18N. The presenter reports back through the view methods, which
 * all go through updateViewModel. That way one LoginViewModel holds the loading flag, the error
 * text and the per-field error flags, and updateView redraws the screen from it. middleLayer is
 * assigned only in createPresenter, yet onCreateView and onCreateAnimation read it, so they rely
 * on createPresenter having run first.
 */
package com.bralevo.unified.login.nativelogin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.userservice.CredentialPolicy;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginFragment;
import com.bralevo.unified.login.BaseLoginModel;
import com.bralevo.unified.login.accountcheck.AccountCheckContract;
import com.bralevo.unified.login.accountcheck.AccountCheckFragment;
import com.bralevo.unified.login.fingerprint.FingerPrintDecorator;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.login.fingerprint.common.NativeFingerprintHelperImpl;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.LoadingView;
import com.bralevo.utils.FeatureHelper;

import java.util.Map;

public class LoginFragment extends BaseLoginFragment<LoginContract.Presenter, BaseLoginContract.Navigator> implements LoginContract.View,
    AlertButtonListener, AccountCheckContract.TargetNavigator {
    /**
     * Bundle key for loadingViewShown. onViewCreated uses its presence to decide whether to replay
     * the progress state.
     */
    private static final String LOADING_VIEW_SHOWN_KEY = "loadingViewShown";

    /**
     * Used both as the base class config type and as the key for looking up screenStyle in
     * onViewCreated.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_login:login";
    private static final String STYLE_CONTENT = "view:content";
    private static final String STYLE_FORGOT_PASSWORD = "button:forgot_password";
    private static final String STYLE_INFO_LABEL = "label:info";
    private static final String STYLE_JOIN_NOW = "button:join_now";
    private static final String STYLE_JOIN_NOW_LABEL = "label:join_now_label";
    private static final String STYLE_LOADING = "loading";
    private static final String STYLE_LOGIN_BUTTON = "button:login_button";
    private static final String STYLE_LOGO = "imageview:logo";
    private static final String STYLE_PASSWORD = "textfield:password";
    private static final String STYLE_REMEMBER_ME = "button:remember_me";
    private static final String STYLE_REMEMBER_ME_LABEL = "label:remember_me";
    private static final String STYLE_SEPARATOR = "separator:separator_";
    private static final String STYLE_USERNAME = "textfield:username";

    private static final String VIEW_MODEL_KEY = "viewModel";

    /**
     * Public style key for the Facebook login button, looked up from screenStyle the same way as
     * the private keys.
     */
    public static final String LOGIN_VIA_FB = "button:login_via_fb";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends BaseLoginFragment.Builder<LoginFragment> {
        @Override
        protected LoginFragment createFragment() {
            return new LoginFragment();
        }
    }

    /**
     * Turns the typed user name into the value sent to the presenter; triggerLogin passes it the
     * licensee environment config.
     */
    private CredentialPolicy credentialPolicy = new CredentialPolicy();

    private MiddleLayer middleLayer;

    private EditText userName;
    private EditText password;
    private AppCompatButton loginButton;
    private AppCompatButton forgotPasswordButton;
    private AppCompatButton joinButton;
    private ImageView checkBox;
    private TextView tvRememberMe;
    private LoadingView loadingView;
    private TextView loginErrorText;
    private TextView loginExplanationText;
    private AppCompatButton loginFbButton;

    /**
     * The single state that updateView draws from: a new instance on first creation, the parcelled
     * one after recreation.
     */
    private LoginViewModel viewModel;
    /**
     * Mirrors viewModel.isLoading and is saved on its own, so a restore can call
     * setProgressIndicator again.
     */
    private boolean loadingViewShown;

    /**
     * Kept as fields because setFieldBorder needs the screen's error color, and the field styles'
     * normal border colors, long after onViewCreated. A null field style means that field gets no
     * border handling.
     */
    private Style screenStyle;
    private Style userNameStyle;
    private Style passwordStyle;

    @Override
    protected LoginContract.Presenter createPresenter(Bundle savedInstanceState, GameInfo gameInfo, MenuItemWrapperStyle menuItemStyle,
                                                      Map<String, String> analyticsParams, GameTourModel gameTour,
                                                      FingerprintHelper.Model fingerprintModel, LoginPopupsManager loginPopupsManager) {
        // Cached here and read by the layout and animation choices as well as by triggerLogin.
        middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        BaseLoginModel model = new BaseLoginModel(getContext(), gameInfo, getAction(), menuItemStyle, analyticsParams, gameTour);
        // Assigns the inherited fingerprintHelper. The native implementation is wrapped in a
        // decorator that also receives the touch ID feature flag from the feature config.
        fingerprintHelper = new FingerPrintDecorator(new NativeFingerprintHelperImpl(
            middleLayer.getFingerprintLogin(), this, fingerprintModel
        ), middleLayer.getRepository().getFeatureConfig().isTouchIdEnabled());
        return new LoginPresenter(this, fingerprintHelper, navigator, middleLayer, model, loginPopupsManager);
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // This parses as (not first shown and entering) or not popup or animation disabled, and
        // any of those gives the default animation. Example: popup mode with animation enabled,
        // shown for the first time and entering, loads slide_in_top. The same popup leaving loads
        // slide_out_top. Re-entering after it was already shown falls back to super.
        return !isFirstShown() && enter || !FeatureHelper.isLoginPopup(middleLayer) || !isAnimationEnabled
                ? super.onCreateAnimation(transit, enter, nextAnim)
                : AnimationUtils.loadAnimation(getContext(), enter ? R.anim.slide_in_top : R.anim.slide_out_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two layouts hold different views, which is why the popup back view, logo,
        // explanation text, separator, join label and Facebook button are all null-checked below.
        return inflater.inflate(FeatureHelper.isLoginPopup(middleLayer) ? R.layout.fragment_login_popup : R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be fetched before any styling below, and before setFieldBorder runs from updateView
        // at the end of this method.
        screenStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
        // back view
        View popupBackView = findViewById(R.id.popup_back_view);
        // Tapping the back area hides the keyboard of whatever view has focus before telling the
        // presenter, so the keyboard does not stay over the next screen.
        if (popupBackView != null) {
            StyleHelper.applyViewStyle(popupBackView, screenStyle);
            popupBackView.setOnClickListener(v -> {
                AndroidUtils.hideKeyboard(getActivity().getCurrentFocus());
                presenter.backButtonClicked();
            });
        }

        // content
        View contentContainer = findViewById(R.id.controls_container);
        Style contentStyle = screenStyle.getContentStyle(STYLE_CONTENT);
        if (contentContainer != null && contentStyle != null) {
            StyleHelper.applyViewStyle(contentContainer, contentStyle);
        }

        if (headerView != null) {
            headerView.addMode(1);
            headerView.removeMode(32);
            headerView.setTitle(I18N.get("LOBBY_LOGIN_SCREEN_TITLE"));
        }

        // login logo
        ImageView loginLogo = (ImageView) findViewById(R.id.login_logo);
        if (loginLogo != null) {
            StyleHelper.applyImageStyle(loginLogo, screenStyle.getContentStyle(STYLE_LOGO));
        }

        loginExplanationText = (TextView) findViewById(R.id.login_explanation_text);
        if (loginExplanationText != null) {
            loginExplanationText.setText(I18N.get("LOBBY_LOGIN_ENTER_LOGIN_DETAILS"));
            StyleHelper.applyLabelStyle(loginExplanationText, screenStyle.getContentStyle(STYLE_INFO_LABEL));
        }

        // Not null-checked, so both layouts must contain this view. Color.parseColor throws
        // IllegalArgumentException if the configured error color string cannot be parsed.
        loginErrorText = (TextView) findViewById(R.id.login_error_text);
        StyleHelper.applyLabelStyle(loginErrorText, screenStyle.getContentStyle(STYLE_INFO_LABEL));
        loginErrorText.setTextColor(Color.parseColor(screenStyle.getProperties().getErrorColor()));

        userName = (EditText) findViewById(R.id.username_field);
        userName.setHint(I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_LOGIN"));
        userNameStyle = screenStyle.getContentStyle(STYLE_USERNAME);
        StyleHelper.applyTextFieldStyle(userName, userNameStyle);
        // A border is drawn only when the field has a style, the same rule setFieldBorder follows
        // later.
        if (userNameStyle != null) {
            StyleHelper.setViewBorderColor(userName, R.dimen.login_field_border_size, userNameStyle.getBorderColor());
        }

        password = (EditText) findViewById(R.id.password_field);
        password.setHint(I18N.get("LOBBY_LOGIN_TEXT_PLACEHOLDER_PASSWORD"));
        passwordStyle = screenStyle.getContentStyle(STYLE_PASSWORD);
        StyleHelper.applyTextFieldStyle(password, passwordStyle);
        if (passwordStyle != null) {
            StyleHelper.setViewBorderColor(password, R.dimen.login_field_border_size, passwordStyle.getBorderColor());
        }

        loginButton = (AppCompatButton) findViewById(R.id.login_btn);
        loginButton.setText(I18N.get("LOBBY_BUTTON_LOGIN"));
        StyleHelper.applyButtonStyle(loginButton, screenStyle.getContentStyle(STYLE_LOGIN_BUTTON), true);

        forgotPasswordButton = (AppCompatButton) findViewById(R.id.forgot_password_btn);
        forgotPasswordButton.setTypeface(null, Typeface.NORMAL);
        forgotPasswordButton.setText(I18N.get("LOBBY_LOGIN_FORGOT_PASSWORD"));
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMiddle().getAnalytics().sendEvent(Events.just("open_forgot_password"));
                // Sends the user name exactly as typed. Unlike triggerLogin, it is not passed
                // through credentialPolicy.
                presenter.forgotPasswordButtonClicked(userName.getText().toString());
            }
        });
        StyleHelper.applyButtonStyle(forgotPasswordButton, screenStyle.getContentStyle(STYLE_FORGOT_PASSWORD));

        View separator = findViewById(R.id.separator);
        if (separator != null) {
            StyleHelper.applyViewStyle(separator, screenStyle.getContentStyle(STYLE_SEPARATOR));
        }

        TextView joinNowTextView = (TextView) findViewById(R.id.join_now_label);
        if (joinNowTextView != null) {
            StyleHelper.applyLabelStyle(joinNowTextView, screenStyle.getContentStyle(STYLE_JOIN_NOW_LABEL));
            joinNowTextView.setText(I18N.get("LOBBY_LOGIN_TEXT_JOIN_NOW_LABEL"));
        }

        joinButton = (AppCompatButton) findViewById(R.id.join_now_btn);
        joinButton.setText(I18N.get("LOBBY_LOGIN_TEXT_JOIN_NOW"));
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.registrationButtonClicked();
            }
        });
        StyleHelper.applyButtonStyle(joinButton, screenStyle.getContentStyle(STYLE_JOIN_NOW), true);

        // remember me
        checkBox = (ImageView) findViewById(R.id.remember_me_checkbox);
        StyleHelper.applyButtonStyle(checkBox, screenStyle.getContentStyle(STYLE_REMEMBER_ME));
        // The remember-me box is an ImageView whose checked state is its selected state, toggled
        // by selectCheckboxListener.
        checkBox.setOnClickListener(selectCheckboxListener);

        tvRememberMe = (TextView) findViewById(R.id.tv_remember_me);
        tvRememberMe.setTypeface(null, Typeface.NORMAL);
        tvRememberMe.setText(I18N.get("LOBBY_LOGIN_REMEMBER_ME"));
        StyleHelper.applyLabelStyle(tvRememberMe, screenStyle.getContentStyle(STYLE_REMEMBER_ME_LABEL));

        // loading view
        loadingView = (LoadingView) findViewById(R.id.login_loading_view);
        Style loadingStyle = screenStyle.getContentStyle(STYLE_LOADING);
        if (loadingStyle != null) {
            // Clears the layout's own background first, so only the configured loading style
            // decides how the overlay looks.
            loadingView.setBackground(null);
            StyleHelper.applyViewStyle(loadingView, loadingStyle);
        }
        Style progressStyle = screenStyle.getContentStyle("progress:progress_");
        if (progressStyle != null) {
            loadingView.getProgressView().applyStyle(progressStyle);
        }

        // listeners
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard Go action starts a login. Returning false for other actions
                // leaves them to the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        triggerLogin();
                        return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerLogin();
            }
        });

        //login via FB button
        loginFbButton = (AppCompatButton) findViewById(R.id.login_via_fb_button);
        if(loginFbButton != null) {
            loginFbButton.setText(I18N.get("LOBBY_LOGIN_FACEBOOK_BUTTON"));
            StyleHelper.applyButtonStyle(loginFbButton, screenStyle.getContentStyle(LOGIN_VIA_FB));
            int fbIconLeftPadding = AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_20dp_h);
            // Gives the icon a left inset, and the negative compound drawable padding pulls the
            // text back toward the icon by the 45dp dimension.
            loginFbButton.setPadding(fbIconLeftPadding,0,0,0);
            loginFbButton.setCompoundDrawablePadding(-AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_45dp_h));
            loginFbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loginViaFbClicked(getActivity());
                }
            });
        }

        // restore view state
        if (savedInstanceState != null) {
            // Restores error text and field flags saved by onSaveInstanceState.
            viewModel = savedInstanceState.getParcelable(VIEW_MODEL_KEY);
            if (savedInstanceState.containsKey(LOADING_VIEW_SHOWN_KEY)) {
                loadingViewShown = savedInstanceState.getBoolean(LOADING_VIEW_SHOWN_KEY);
                // setProgressIndicator goes through updateViewModel, which writes an empty error
                // and clears both field flags over the values just restored.
                setProgressIndicator(loadingViewShown);
            }
        } else {
            viewModel = new LoginViewModel();
        }

        // Draws the model in both cases, so a fresh screen starts with no spinner, no error text
        // and the explanation text visible.
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LoginViewModel must be Parcelable for this. Together with the flag below, it is
        // everything the screen restores.
        outState.putParcelable(VIEW_MODEL_KEY, viewModel);
        outState.putBoolean(LOADING_VIEW_SHOWN_KEY, loadingViewShown);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, so it does not linger after leaving.
        AndroidUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public void setProgressIndicator(boolean show) {
        super.setProgressIndicator(show);
        // Every progress change resets the error state. That is why the error methods below call
        // this first and then set their error; the other order would wipe the message.
        updateViewModel(show, "", false, false);
    }

    @Override
    public void setUserName(String userName) {
        // Fills in the saved name only when the field is empty, so a name the user has already
        // typed is not replaced when onResume runs again.
        if (this.userName.getEditableText().toString().isEmpty()){
            this.userName.setText(userName);
        }
    }

    @Override
    public void setRememberMeOption(boolean selected) {
        checkBox.setSelected(selected);
    }

    @Override
    public void showError(String error) {
        setProgressIndicator(false);
        // Flags both fields, as used when both user name and password are empty.
        updateViewModel(false, error, true, true);
    }

    @Override
    public void showUserNameError(String error) {
        setProgressIndicator(false);
        updateViewModel(false, error, true, false);
    }

    @Override
    public void showPasswordError(String error) {
        setProgressIndicator(false);
        updateViewModel(false, error, false, true);
    }

    @Override
    public void setLoginViaFbVisibility(final boolean visibility) {
        if (loginFbButton != null) {
            loginFbButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showAccountCheckScreen() {
        // Does nothing unless hosted by a BaseActivity, because only that provides the container
        // id. Setting this fragment as the target lets AccountCheckFragment call
        // accountCheckYesClicked and accountCheckNoClicked. The back stack entry makes Back return
        // here.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            int containerId = baseActivity.getFragmentContainerId();
            AccountCheckFragment containerFragment = AccountCheckFragment.newInstance();
            containerFragment.setTargetFragment(this, 0);
            getFragmentManager().beginTransaction().replace(containerId, containerFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void accountCheckYesClicked() {
        presenter.accountCheckYesClicked(getActivity());
    }

    @Override
    public void accountCheckNoClicked() {
        presenter.accountCheckNoClicked();
    }

    private View.OnClickListener selectCheckboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles first and then reports the new state, so the presenter stores what the user
            // now sees.
            checkBox.setSelected(!checkBox.isSelected());
            presenter.rememberMeOptionChanged(checkBox.isSelected());
        }
    };

    private void updateViewModel(boolean showProgress, String error, boolean showUsernameError, boolean showPasswordError) {
        viewModel.isLoading = showProgress;
        viewModel.error = error;
        viewModel.isUserNameError = showUsernameError;
        viewModel.isPasswordError = showPasswordError;
        // Keeps the saved flag equal to viewModel.isLoading on every path.
        loadingViewShown = showProgress;
        updateView();
    }

    private void updateView() {
        loadingView.getProgressView().setIndeterminate(true);
        loadingView.setVisibility((viewModel.isLoading) ? View.VISIBLE : View.GONE);
        // The activity check covers calls made while the fragment is detached, when getActivity()
        // returns null.
        if(viewModel.isLoading && getActivity() != null) {
            AndroidUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
        setFieldBorder(userName, viewModel.isUserNameError, userNameStyle);
        setFieldBorder(password, viewModel.isPasswordError, passwordStyle);
        // Error strings may carry HTML markup. An empty error hides the error label and shows the
        // explanation label in its place.
        loginErrorText.setText(AndroidUtils.fromHtml(viewModel.error));
        loginErrorText.setVisibility(TextUtils.isEmpty(viewModel.error) ? View.GONE : View.VISIBLE);
        if (loginExplanationText != null) {
            loginExplanationText.setVisibility(TextUtils.isEmpty(viewModel.error) ? View.VISIBLE : View.GONE);
        }
    }

    private void setFieldBorder(EditText field, boolean error, Style style) {
        // A field without a style is hidden (applyTextFieldStyle), so it gets no border.
        if (style == null) {
            return;
        }
        String errorColor = screenStyle.getProperties().getErrorColor();
        StyleHelper.setViewBorderColor(field, R.dimen.login_field_border_size, error ? errorColor : style.getBorderColor());
        // An errored field is raised above sibling views with Z 0, so its error-colored border is
        // drawn on top of them; Z goes back to 0 once the error clears.
        ViewCompat.setZ(field, error ? 1 : 0);
    }

    private void triggerLogin() {
        // Only the user name is converted; the password is sent as typed. Empty and format checks
        // happen in the presenter.
        String usernameFieldValue = credentialPolicy.convertUsername(userName.getText().toString(), middleLayer.getRepository().getLicenseeEnvironmentConfig());
        presenter.login(usernameFieldValue, password.getText().toString());
    }

    @Override
    public void clearPassword() {
        // Guarded because the presenter may call this before onViewCreated has found the field.
        if (password != null) {
            password.setText("");
        }
    }
}
