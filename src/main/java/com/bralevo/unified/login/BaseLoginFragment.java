/*
 * Base for login screens. Its job is to turn the arguments written by its Builder into the inputs
 * a subclass presenter needs, and to show the shared alerts and fingerprint dialogs.
 * createPresenter reads the after-login action, the menu item, the account, cashier and home
 * flags, the exit action, the analytics map, the game and the game tour. It also builds a
 * LoginPopupsManager that follows the fragment's lifecycle, and restores or creates the
 * fingerprint model before passing everything to the subclass factory. Alert button presses go to
 * the presenter for the terms alert and then to the popups manager. While progress shows, back
 * presses are ignored.
 */
package com.bralevo.unified.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.commons.LoginPopupsManager;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialog;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.login.fingerprint.FingerprintHelper;
import com.bralevo.unified.login.fingerprint.FingerprintModel;
import com.bralevo.unified.login.fingerprint.OfferFingerprintResult;
import com.bralevo.unified.login.loginpopups.LoginPopupsManagerImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginFragment<P extends BaseLoginContract.Presenter, N extends BaseLoginContract.Navigator>
        extends HeaderFragment<P, N>
        implements BaseLoginContract.View, AlertButtonListener, FingerprintDialog.FingerprintDialogListener {

    /**
     * These request ids let onAlertButtonClicked tell which alert a button press came from.
     */
    protected static final int ALERT_ID_TERMS_AND_CONDITIONS = 1000;
    protected static final int ALERT_ID_NAME_FAIL_VERIFICATION = 1001;

    /**
     * These argument keys are shared between Builder.setupArgs and createPresenter, so renaming
     * one on only one side silently loses that value.
     */
    private static final String START_MAIN_SCREEN = "startMainScreen";
    private static final String FIRE_MENU_ACTION = "fireMenuAction";
    private static final String SHOW_MY_ACCOUNT = "showMyAccount";
    private static final String SHOW_CASHIER = "showDeposit";
    private static final String GAME_KEY = "GAME";
    private static final String FINGERPRINT_MODEL_KEY = "fingerprintModelKey";
    private static final String GAME_TOUR_KEY = "gameTour";
    private static final String BLOCK_BACK_BUTTON = "blockBackButton";
    private static final String EXIT_ACTION_KEY = "exitAction";
    private static final String ANALYTICS_PARAMS = "analyticsParams";

    /**
     * This field is not assigned in this class. Subclasses must set it before onSaveInstanceState
     * or any fingerprint dialog callback runs, because those calls use it directly.
     */
    protected FingerprintHelper fingerprintHelper;
    /**
     * Holds the last value passed to setProgressIndicator while a presenter existed;
     * onBackButtonClicked uses it.
     */
    private boolean isProgressVisible = false;
    protected boolean isAnimationEnabled = true;
    private Action action;
    private boolean blockBackButton = false;
    private Action exitAction;
    private LoginPopupsManager loginPopupsManager;

    /**
     * Subclass factory that receives every value decoded from the arguments, plus the popups
     * manager built here.
     */
    protected abstract P createPresenter(
            Bundle savedInstanceState,
            GameInfo game,
            MenuItemWrapperStyle menuItemStyle,
            Map<String, String> analyticsParams,
            GameTourModel gameTour,
            FingerprintHelper.Model fingerprintModel,
            LoginPopupsManager loginPopupsManager);

    @Override
    protected final P createPresenter(Bundle savedInstanceState) {

        // Only a LaunchGame is kept. Any other AfterLoginAction, or none at all, becomes null
        // before it is handed to the popups manager.
        AfterLoginAction afterloginAction = getArguments() != null ? getArguments().getParcelable("AFTER_LOGIN_ACTION") : null;
        if (afterloginAction instanceof LaunchGame) {
            afterloginAction = (LaunchGame) afterloginAction;
        } else {
            afterloginAction = null;
        }
        MiddleLayer middle = getMiddle();
        loginPopupsManager = new LoginPopupsManagerImpl(
                middle.getUmsService(),
                middle.getLobby().getCommonDialogs(),
                middle.getRepository(),
                middle.getUserService().getNicknameManager(),
                middle.getUserService().getLoginEventObservable(),
                (LaunchGame) afterloginAction,
                getChildFragmentManager(),
                savedInstanceState
        );

        // Registering the manager as an observer lets it follow this fragment's lifecycle events.
        getLifecycle().addObserver(loginPopupsManager);

        Bundle args = getArguments();
        MenuItemWrapperStyle menuItemStyle = null;
        String menuItemId = args.getString(FIRE_MENU_ACTION);
        // A menu item id that resolves to a style sets the action from that item. An unknown or
        // empty id leaves the action null, so the flags below decide it.
        if (!TextUtils.isEmpty(menuItemId)) {
            menuItemStyle = middle.getRepository().getMenuConfig().getMenuItemStyleById(menuItemId);
            if (menuItemStyle != null) {
                action = menuItemStyle.getAction();
            }
        }
        // Precedence: showMyAccount beats showCashier, and startMainScreen overrides both. For
        // example, with showCashier and startMainScreen both true, the action becomes Home.
        if (action == null) {
            boolean showMyAccount = args.getBoolean(SHOW_MY_ACCOUNT);
            boolean showCashier = args.getBoolean(SHOW_CASHIER);
            action = showMyAccount ? Action.OpenAccount : (showCashier ? Action.OpenCashier : Action.None);
            boolean startMainScreen = args.getBoolean(START_MAIN_SCREEN, false);
            if (startMainScreen) {
                action = Action.Home;
            }
        }
        blockBackButton = args.getBoolean(BLOCK_BACK_BUTTON, false);
        String exitActionName = args.getString(EXIT_ACTION_KEY);
        // The exit action arrives as the enum's name and is rebuilt with valueOf; a missing name
        // gives null.
        exitAction = exitActionName != null ? Action.valueOf(exitActionName) : null;
        // The builder stores a HashMap copy, which matches this cast; the value is null when no
        // analytics map was given.
        Map<String, String> analyticsParams = (HashMap<String, String>) args.getSerializable(ANALYTICS_PARAMS);

        GameInfo gameInfo = args.getParcelable(GAME_KEY);

        GameTourModel gameTour = args.getParcelable(GAME_TOUR_KEY);

        FingerprintHelper.Model fingerprintModel;
        // On recreation this reuses the fingerprint model saved in onSaveInstanceState; otherwise
        // a new one starts.
        if (savedInstanceState != null) {
            fingerprintModel = savedInstanceState.getParcelable(FINGERPRINT_MODEL_KEY);
        } else {
            fingerprintModel = new FingerprintModel();
        }
        return createPresenter(
                savedInstanceState,
                gameInfo,
                menuItemStyle,
                analyticsParams,
                gameTour,
                fingerprintModel,
                loginPopupsManager
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is saved under the key that createPresenter reads back. The popups manager
        // writes its own state into the same Bundle and gets it again through its constructor.
        outState.putParcelable(FINGERPRINT_MODEL_KEY, fingerprintHelper.getModel());
        loginPopupsManager.onSaveInstanceState(outState);
    }

    @Override
    public String getScreenName() {
        return "on_sign_in";
    }

    @Override
    public void showTermsAndConditions(String url) {
        // The user's answer returns through onAlertButtonClicked under
        // ALERT_ID_TERMS_AND_CONDITIONS.
        Alert.builder()
                .requestId(ALERT_ID_TERMS_AND_CONDITIONS)
                .title(I18N.get("LOBBY_TEXT_TERMS_AND_CONDITIONS"))
                .contentUrl(url)
                .positiveButton(I18N.get("LOBBY_POPUP_ACCEPT"))
                .negativeButton(I18N.get("LOBBY_POPUP_DECLINE"))
                .show(getChildFragmentManager(), null);
        // Clearing progress also releases the back lock, so the user can go back while the terms
        // are shown.
        setProgressIndicator(false);
    }

    @Override
    public void showNameVerificationFailDialog() {
        Alert.builder()
                .requestId(ALERT_ID_NAME_FAIL_VERIFICATION)
                .title(I18N.get("LOBBY_LOGIN_NAME_VERIFICATION_FAIL_DIALOG_TITLE"))
                .message(I18N.get("LOBBY_LOGIN_NAME_VERIFICATION_FAIL_DIALOG_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void showGamStopSelfExcludedDialog(String text) {
        Alert.builder()
                .message(text)
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), null);
    }

    @Override
    protected Action getAction() {
        return action;
    }

    public boolean isBlockBackButton() {
        return blockBackButton;
    }

    @Override
    protected Action getExitAction() {
        return exitAction;
    }

    @Override
    public void onAlertButtonClicked(int requestId, int buttonId, Bundle data) {
        // Only the terms alert is handled here; every request id, including that one, is also
        // passed on to the popups manager.
        switch (requestId) {
            case ALERT_ID_TERMS_AND_CONDITIONS:
                // Button id 0 counts as accepting the terms; any other button declines them.
                presenter.acceptTermsAndConditions(buttonId == 0);
                break;
        }
        loginPopupsManager.onLoginPopupButtonPressed(requestId, buttonId, data);
    }

    @Override
    public void onOfferFingerprintResult(OfferFingerprintResult result) {
        fingerprintHelper.onOfferFingerprintResult(result);
    }

    @Override
    public void onSetupDialogContinueClick() {
        fingerprintHelper.onSetupDialogContinueClick();
    }

    @Override
    public void dismissFingerprintDialog() {
        FingerprintDialogs.INSTANCE.dismissDialog(getChildFragmentManager());
    }

    @Override
    public void showSetupFingerprintDialog() {
        FingerprintDialogs.INSTANCE.showSetupDialog(getChildFragmentManager());
    }

    @Override
    public void showFingerprintEnabledDialog(boolean isError) {
        FingerprintDialogs.INSTANCE.showFingerprintEnabledDialog(isError, getChildFragmentManager());
    }

    @Override
    public void showWebFingerprintLoginDialog() {
        FingerprintDialogs.INSTANCE.showWebLoginDialog(getChildFragmentManager());
    }

    @Override
    public void setProgressIndicator(boolean active) {
        // Without a presenter nothing changes, so a call made before the presenter exists neither
        // locks back nor marks progress as visible.
        if (presenter != null) {
            presenter.setBackButtonLocked(active);
            isProgressVisible = active;
        }
    }

    @Override
    protected void onBackButtonClicked() {
        // While progress is visible, the back press is dropped entirely instead of reaching the
        // header's handling.
        if (!isProgressVisible) {
            super.onBackButtonClicked();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The back lock is released on stop, so a lock set during progress does not outlast this
        // fragment being visible.
        presenter.setBackButtonLocked(false);
    }

    @Override
    public void enableAnimation(boolean enableAnimation) {
        // The value is only stored here; subclasses read isAnimationEnabled.
        isAnimationEnabled = enableAnimation;
    }

    @Override
    public void close() {
        // This removes the fragment through the activity's manager and then pops the top
        // back-stack entry; both take effect asynchronously after this method returns.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(this);
        trans.commit();

        fm.popBackStack();
    }

    /**
     * Collects the login options and writes them into the fragment arguments in setupArgs, under
     * the keys createPresenter reads. The generic return type lets chained calls keep a subclass
     * builder's type.
     */
    public static abstract class Builder<F extends BaseLoginFragment> extends HeaderFragment.Builder<F> {

        private String menuItemId;
        private boolean showMyAccount;
        private boolean showCashier;
        private boolean startMainScreen;
        private boolean blockBackButton;
        private Action exitAction;
        private AfterLoginAction afterLoginAction;
        private Map<String, String> analyticsParams;
        private GameInfo gameInfo;
        private GameTourModel gameTour;

        public <B extends Builder<F>> B withGameInfo(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
            // This is an unchecked cast, so the B the caller infers must be the builder's real
            // class, or a later call on it fails with ClassCastException.
            return (B) this;
        }

        public <B extends Builder<F>> B withMenuItem(String menuItemId) {
            this.menuItemId = menuItemId;
            return (B) this;
        }

        public <B extends Builder<F>> B showMyAccount() {
            showMyAccount = true;
            return (B) this;
        }

        public <B extends Builder<F>> B showCashier() {
            showCashier = true;
            return (B) this;
        }

        public <B extends Builder<F>> B startMainScreen() {
            startMainScreen = true;
            return (B) this;
        }

        public <B extends Builder<F>> B blockBackButton() {
            blockBackButton = true;
            return (B) this;
        }

        public <B extends Builder<F>> B withExitAction(Action exitAction) {
            this.exitAction = exitAction;
            return (B) this;
        }

        /**
         * Stored under "AFTER_LOGIN_ACTION"; createPresenter keeps it only when it is a
         * LaunchGame.
         */
        public <B extends Builder<F>> B withAfterLoginAction(AfterLoginAction exitAction) {
            this.afterLoginAction = exitAction;
            return (B) this;
        }

        public <B extends Builder<F>> B withAnalyticsParams(Map<String, String> analyticsParams) {
            this.analyticsParams = analyticsParams;
            return (B) this;
        }

        public <B extends Builder<F>> B withGameTour(GameTourModel gameTour) {
            this.gameTour = gameTour;
            return (B) this;
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            args.putParcelable("AFTER_LOGIN_ACTION", afterLoginAction);
            args.putParcelable(GAME_KEY, gameInfo);
            args.putString(FIRE_MENU_ACTION, menuItemId);
            args.putBoolean(SHOW_MY_ACCOUNT, showMyAccount);
            args.putBoolean(SHOW_CASHIER, showCashier);
            args.putBoolean(START_MAIN_SCREEN, startMainScreen);
            // The exit action is stored by name, or as null when unset, to match the valueOf
            // lookup in createPresenter.
            args.putString(EXIT_ACTION_KEY, exitAction != null ? exitAction.name() : null);
            args.putParcelable(GAME_TOUR_KEY, gameTour);
            args.putBoolean(BLOCK_BACK_BUTTON, blockBackButton);
            // The HashMap copy makes the map serializable and keeps later changes to the caller's
            // map out of the arguments.
            if (analyticsParams != null) {
                args.putSerializable(ANALYTICS_PARAMS, new HashMap<>(analyticsParams));
            }
        }
    }
}
