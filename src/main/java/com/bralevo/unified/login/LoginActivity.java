/*
 * Hosts the login flow and serves as the navigator for both the base login presenter and
 * auto-login. onCreate reads intent flags and may resolve a lobby game into a LaunchGame
 * after-login action. On first creation it then shows either the native fingerprint dialog or the
 * login fragment. Navigation callbacks add or replace fragments for forgot password, change
 * password, registration, auto-login and redirect pages, and many navigator methods have empty
 * bodies. runGame only prepares a result intent, which closeLoginScreen returns with RESULT_OK;
 * otherwise the RESULT_CANCELED set on first creation stays.
 */
package com.bralevo.unified.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.login.autologin.AutoLoginContract;
import com.bralevo.unified.login.autologin.AutoLoginFragment;
import com.bralevo.unified.login.changepassword.ChangePasswordFragment;
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment;
import com.bralevo.unified.view.TimeStatusBarView;
import com.bralevo.utils.FeatureHelper;

public class LoginActivity extends BaseActivity implements
        BaseLoginContract.Navigator, AutoLoginContract.Navigator {

    /**
     * Intent extra holding the lobby game id that onCreate resolves into a LaunchGame after-login
     * action.
     */
    public static final String GAME_ID = "gameId";
    public static final String DISABLE_BACK = "disableBack";
    public static final String DISABLE_SEARCH = "disableSearch";
    public static final String START_MAIN_SCREEN = "startMainScreen";
    public static final String CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL = "closeLoginAfterFingerprintCancel";

    private boolean disableBack;
    private boolean disableSearch;
    private boolean startMainScreen;
    private boolean closeLoginAfterFingerprintCancel;
    private GameInfo gameInfo;

    /**
     * Stays None unless the GAME_ID extra resolves to a lobby game.
     */
    private AfterLoginAction afterLoginAction = None.INSTANCE;

    /**
     * Always requests START_MAIN_SCREEN and never sets GAME_ID or
     * CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL.
     */
    public static void startLogin(Context context, boolean disableBack, boolean disableSearch) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(DISABLE_BACK, disableBack);
        intent.putExtra(DISABLE_SEARCH, disableSearch);
        intent.putExtra(START_MAIN_SCREEN, true);
        context.startActivity(intent);
    }

    /**
     * Filled by runGame; while it is null, closeLoginScreen finishes without changing the result.
     */
    private Intent finishIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When validation is needed, none of the layout, flags or fragments are set up here.
        if (!middleLayer.needValidation()) {
            setContentView(R.layout.activity_login);
            timeStatusBarView = (TimeStatusBarView) findViewById(R.id.time_view);
            Intent intent = getIntent();
            disableBack = false;
            disableSearch = false;
            startMainScreen = false;
            if (intent.getExtras() != null) {
                disableBack = intent.getBooleanExtra(DISABLE_BACK, false);
                disableSearch = intent.getBooleanExtra(DISABLE_SEARCH, false);
                startMainScreen = intent.getBooleanExtra(START_MAIN_SCREEN, false);
                closeLoginAfterFingerprintCancel = intent.getBooleanExtra(CLOSE_LOGIN_AFTER_FINGERPRINT_CANCEL, false);
            }

            // An unknown game id leaves gameInfo null and afterLoginAction at None.
            if (intent.getStringExtra(GAME_ID) != null) {
                gameInfo = middleLayer.getGamesRepository().getLobbyGame(intent.getStringExtra(GAME_ID));
                if (gameInfo != null) {
                    afterLoginAction = new LaunchGame(gameInfo, null, null);
                }
            }

            // Runs only on a fresh start, because after recreation the FragmentManager restores
            // the fragments already shown.
            if (savedInstanceState == null) {
                // Default result for the caller; only closeLoginScreen after runGame, or
                // navigateToRedirectUrl, turns it into RESULT_OK.
                setResult(RESULT_CANCELED);
                // The time bar is hidden while the fingerprint dialog is shown; if fingerprint
                // fails, onFingerprintError falls back to showLoginFragment.
                if (middleLayer.getFingerprintLogin().shouldLoginWithNativeFingerprint()) {
                    timeStatusBarView.setVisibility(View.GONE);
                    FingerprintDialogs.INSTANCE.showCommonLoginDialog(afterLoginAction, closeLoginAfterFingerprintCancel, getSupportFragmentManager());
                } else {
                    showLoginFragment();
                }
            }
        }
    }

    private void showLoginFragment() {
        // Builds the login fragment from the flags read in onCreate and sets afterLoginAction
        // again when a game was resolved.
        BaseLoginFragment.Builder builder = LoginFragmentFactory.INSTANCE.builder(middleLayer.getRepository(), middleLayer.getUrls());
        if (!disableBack) builder.withBack();
        if (disableSearch) builder.noSearch();
        if (startMainScreen) builder.startMainScreen();
        if (gameInfo != null) {
            afterLoginAction = new LaunchGame(gameInfo, null, null);
            builder.withGameInfo(gameInfo);
        }
        // noSearch is applied to every built fragment, in addition to the conditional call above.
        Fragment fragment = builder.noSearch().build();
        // A feature flag chooses between the popup container and the main content container.
        if (FeatureHelper.isLoginPopup(middleLayer)) {
            replacePopupFragment(fragment);
        } else {
            replaceFragment(fragment);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored both for DISABLE_BACK launches and while the back button is locked.
        if (disableBack || isBackButtonLocked) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public @IdRes int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @Override
    protected @IdRes
    int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    @Override
    public void closeLoginScreen() {
        // After runGame, the caller receives the game extras together with RESULT_OK.
        if (finishIntent != null) {
            setResult(RESULT_OK, finishIntent);
        }
        finish();
    }

    @Override
    public void goToMainScreen() {
        navigateToMainScreen();
    }

    @Override
    public void navigateToMainScreen() {
        // Only finishes this activity, and goToMainScreen does the same through it;
        // startMainScreen, by contrast, also starts MainActivity first.
        finish();
    }

    @Override
    public void showSuccessfulRegistrationMessage() {

    }

    @Override
    public void startMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void launchApp(boolean checkMaintenance) {

    }

    @Override
    public void onFingerprintError() {
        showLoginFragment();
    }

    @Override
    public void showSearch(String searchText) {

    }

    @Override
    public void showMenu() {

    }

    @Override
    public void showDeposit() {

    }

    @Override
    public void showSearch() {

    }

    @Override
    public void showForgotPasswordScreen(GameInfo gameInfo, String userName) {
        // The feature config chooses a web page or the native fragment; closeForgotPasswordScreen
        // leaves either one by popping the fragment back stack.
        addFragment(middleLayer.getRepository().getFeatureConfig().isWebForgotPasswordEnabled()
                    ? ExternalPageFragment.builder()
                        .withTitle(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"))
                        .withUrlId(UrlType.FORGOT.id())
                        .noLoginButton()
                        .noSubHeader()
                        .noSearch()
                        .build()
                    : ForgotPasswordFragment.newInstance(gameInfo, userName),
                true);
    }

    @Override
    public void closeForgotPasswordScreen() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showChangePasswordScreen(GameInfo gameInfo) {
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(gameInfo);
        // A feature flag decides whether the change-password screen opens as a popup or as a full
        // fragment.
        if (FeatureHelper.isChangePasswordPopup(middleLayer)) {
            addPopupFragment(changePasswordFragment, true);
        } else {
            addFragment(changePasswordFragment, true);
        }
    }

    @Override
    public void closeChangePasswordScreen() {
        // Skipped while the activity is finishing; when a fingerprint offer applies, the stored
        // fingerprint credentials are cleared before the screen is popped.
        if (!isFinishing()) {
            if (middleLayer.getFingerprintLogin().shouldOfferFingerprint()) {
                middleLayer.getFingerprintLogin().clearCredentials();
            }
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void enqueueClosingCurrentScreen() {
        // Finishes after any running exit transition, unlike closeCurrentScreen, which finishes at
        // once.
        supportFinishAfterTransition();
    }

    @Override
    public void closeCurrentScreen() {
        finish();
    }

    @Override
    public void showLogin() {

    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
        showLoginFragment();
    }

    @Override
    public void showRegistration(GameInfo gameInfo) {
        addFragment(ExternalPageFragment.builderWithBack()
                .withTitle(I18N.get("LOBBY_REGISTRATION_SCREEN_TITLE"))
                .withUrlId(UrlType.REGISTRATION.id())
                .withGameInfo(gameInfo)
                .noLoginButton()
                .noSearch()
                .noSubHeader()
                .build());
    }

    @Override
    public void showAutoLogin(
            String username,
            String password,
            String temptoken,
            String externalToken,
            Bundle extras) {
        // Replaces every fragment shown with the auto-login screen and passes all credentials and
        // extras through to it.
        replaceAllFragments(AutoLoginFragment.newInstance(username, password, temptoken, externalToken, extras));
    }

    @Override
    public void removeAutoLoginScreen() {

    }

    @Override
    public void showMyAccount() {

    }

    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void runGame(LaunchGameParams params) {
        // Launches nothing itself; it packs the parameters into a result bundle. For example, the
        // presenter calls runGame and then closeLoginScreen, and the caller gets RESULT_OK with
        // gameID, both skip flags and realMode.
        finishIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("gameID", params.gameId());
        bundle.putBoolean("SKIP_BROKEN_GAME_CHECK_KEY", params.getSkipBrokenGameCheck());
        bundle.putBoolean("SKIP_KRISE_CHECK_KEY", params.getSkipKriseCheck());
        bundle.putBoolean("realMode", params.isRealMode());
        finishIntent.putExtras(bundle);
    }

    @Override
    public void startGameTour(GameTourModel gameTourModel) {

    }

    @Override
    public void navigateToRedirectUrl(String redirectUrl) {
        // Sets RESULT_OK without data and keeps the activity open, showing the redirect page in
        // place of all fragments.
        setResult(RESULT_OK);
        replaceAllFragments(
                ExternalPageFragment.builderWithBack()
                        .withUrl(redirectUrl)
                        .noSearch()
                        .build());
    }

    @Override
    public void fireMenuAction(MenuItemWrapperStyle menuItemWrapperStyle) {

    }

}
