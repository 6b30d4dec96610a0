/*
 * Hosts the game details screen, plus the login, registration, search and deposit pages that open
 * from it, as fragments, and hands a chosen game back to the caller as an activity result.
 * onCreate shows the details fragment for the game passed in the intent. Navigator callbacks from
 * these fragments either add more fragments or end the activity. A launch request goes through
 * runGame, which finishes with RESULT_OK plus the game id and mode, starts a game update, or first
 * asks for confirmation when the caller reported more than one opened game. While started, the
 * activity also closes itself on any login state other than logged in.
 */
package com.bralevo.unified.gamedetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;

import com.bralevo.game.GameWrapperFactory;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.inappsearch.SearchContract;
import com.bralevo.unified.inappsearch.SearchFragment;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.LoginFragmentFactory;
import com.bralevo.unified.login.None;
import com.bralevo.unified.login.autologin.AutoLoginFragment;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.multiple.MultipleGamesPlatform;
import com.bralevo.unified.view.TimeStatusBarView;
import com.bralevo.utils.FeatureHelper;

import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class GameDetailsActivity extends BaseActivity implements GameDetailsContract.Navigator, BaseLoginContract.Navigator,
        SearchContract.Navigator, AlertButtonListener {

    /**
     * Optional int extra. Any value above 1 sends every launch from this screen through the
     * confirmation dialog instead of finishing directly.
     */
    public static final String EXTRA_NUMBER_OF_OPENED_GAMES = "EXTRA_NUMBER_OF_OPENED_GAMES";
    /**
     * Key of the LobbyGameInfo parcelable. When it is missing on first creation, onCreate finishes
     * the activity.
     */
    private static final String EXTRA_GAME_INFO = "game_info";
    /**
     * Assigned only in onCreate when no validation is pending. It is needed to show the launch
     * confirmation dialog.
     */
    private GamesLobbyInterface lobby;
    private int numberOfOpenedGames;
    /**
     * Created in onStart and released in onStop, so login events are observed only while the
     * activity is started.
     */
    private Subscription loginSubscription;

    /**
     * This overload omits the count, so numberOfOpenedGames reads 0 and launches finish straight
     * away without confirmation.
     */
    public static Intent createStartingIntent(Context caller, LobbyGameInfo gameInfo) {
        Intent intent = new Intent(caller, GameDetailsActivity.class);
        intent.putExtra(EXTRA_GAME_INFO, gameInfo);
        return intent;
    }

    public static Intent createStartingIntent(Context caller, LobbyGameInfo gameInfo, int numberOfOpenedGames) {
        Intent intent = new Intent(caller, GameDetailsActivity.class);
        intent.putExtra(EXTRA_GAME_INFO, gameInfo);
        intent.putExtra(EXTRA_NUMBER_OF_OPENED_GAMES, numberOfOpenedGames);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the middle layer reports that validation is needed, none of the setup below runs:
        // no layout, no lobby and no details fragment.
        if (!middleLayer.needValidation()) {
            lobby = MultipleGamesPlatform.get().getLobby();

            setContentView(R.layout.activity_game_details);

            timeStatusBarView = (TimeStatusBarView) findViewById(R.id.time_view);

            // The count is read from the intent on every creation, and defaults to
            // 0 when the extra is absent.
            numberOfOpenedGames = getIntent().getIntExtra(EXTRA_NUMBER_OF_OPENED_GAMES, 0);

            // This runs on first creation only, because after recreation the fragment manager
            // restores the details fragment itself. The result defaults to RESULT_CANCELED, so a
            // caller sees canceled unless finishWithNewGame later sets RESULT_OK.
            if (savedInstanceState == null) {
                setResult(RESULT_CANCELED);

                LobbyGameInfo gameInfo = getIntent().getParcelableExtra(EXTRA_GAME_INFO);
                // A missing game ends the screen before any analytics event is sent or any
                // fragment is shown.
                if (gameInfo == null) {
                    finish();
                    return;
                }
                // Both the {gameName} and {game_name} placeholders receive the same game name.
                middleLayer.getAnalytics().sendEvent(Events.just("game_info_opened")
                        .withPlaceholder("{gameCategory}", gameInfo.getGameType())
                        .withPlaceholder("{gameName}", gameInfo.getName())
                        .withPlaceholder("{game_name}", gameInfo.getName()));
                // replaceFragment is used for the first page, while later pages in this activity
                // are stacked on top with addFragment.
                replaceFragment(GameDetailsFragment.newInstance(gameInfo));
            }
        }
    }

    @Override
    public @IdRes
    int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @Override
    protected @IdRes
    int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    @Override
    public void closeLoginScreen() {

    }

    @Override
    public void onFingerprintError() {
        // A fingerprint failure falls back to the standard login, with no follow-up action after
        // login.
        showStandardLogin(None.INSTANCE);
    }

    @Override
    public void fireMenuAction(MenuItemWrapperStyle menuItemStyle) {

    }

    @Override
    public void showMyAccount() {

    }

    @Override
    public void showForgotPasswordScreen(GameInfo gameInfo, String login) {

    }

    @Override
    public void closeForgotPasswordScreen() {

    }

    @Override
    public void showChangePasswordScreen(GameInfo gameInfo) {

    }

    @Override
    public void closeChangePasswordScreen() {

    }

    @Override
    public void runGame(LaunchGameParams params) {
        // The parameters may carry only an id. In that case the game is looked up in the games
        // repository by that id.
        LobbyGameInfo gameInfo = params.getGameInfo() != null
                ? params.getGameInfo()
                : middleLayer.getGamesRepository().getLobbyGame(params.getGameId());

        // blockingGet waits on the calling thread until the translation check for the lobby
        // language completes.
        Boolean hasTranslations = middleLayer.getGameLayer().hasTranslation(gameInfo, NCGamePlatform.get().getLobby().getLanguage(true)).blockingGet();
        String localVersion = middleLayer.getRepository().getGameVersionsConfig().getGameEngineVersion(gameInfo.getId(), gameInfo.getEngineType());
        // A game counts as up to date when no local engine version is recorded, or when the
        // recorded version equals the version in the download info. For example, a local version
        // "2" against a download version "3" gives false.
        boolean updatedVersion = localVersion == null
                || localVersion.equals(GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(gameInfo).getGameVersion());

        // The opened-game count wins over the other checks. For example, with a count of 2 the
        // dialog is shown even when translations exist and the version matches, and with a count
        // of 1 the other two checks decide.
        if (numberOfOpenedGames > 1) {
            showLaunchGameConfirmationMessage(gameInfo.getId(), null, params.isRealMode());
        } else if (hasTranslations && updatedVersion) {
            finishWithNewGame(gameInfo.getId(), params.isRealMode(), params.getSkipBrokenGameCheck(), params.getSkipKriseCheck());
        } else {
            // A missing translation or an outdated version starts an update. The activity then
            // neither finishes nor sets a result.
            middleLayer.getGameLayer().updateGame(gameInfo, false);
        }
    }

    @Override
    public void startMainScreen() {

    }

    @Override
    public void runGameForDemo(GameInfo gameInfo, Bundle extras, Map<String, String> analyticsParams) {
        // Demo launches always use realMode false and never set the skip flags. The bundle and
        // analytics parameters are not used.
        if (numberOfOpenedGames > 1) {
            showLaunchGameConfirmationMessage(gameInfo.getId(), null, false);
        } else {
            finishWithNewGame(gameInfo.getId(), false, false, false);
        }
    }

    @Override
    public void showGameDetails(final LobbyGameInfo gameInfo, final IGameItemView animatedView) {
        // Unlike onCreate, this event has no {game_name} placeholder. The new details fragment is
        // added on top of the current one rather than replacing it.
        middleLayer.getAnalytics().sendEvent(Events.just("game_info_opened")
                .withPlaceholder("{gameCategory}", gameInfo.getGameType())
                .withPlaceholder("{gameName}", gameInfo.getName()));
        addFragment(GameDetailsFragment.newInstance(gameInfo));
    }

    @Override
    public void openExternalApp(String url) {

    }

    @Override
    public void handlePromotionClick(PromotionItem promotion) {

    }

    @Override
    public void navigateToMainScreen() {
        // The activity ends without setting a result, so the caller receives the RESULT_CANCELED
        // set on first creation.
        supportFinishAfterTransition();
    }

    @Override
    public void showSuccessfulRegistrationMessage() {

    }

    @Override
    public void closeCurrentScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public void enqueueClosingCurrentScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public void showLogin() {
        // Native fingerprint login, when the middle layer enables it, replaces the standard login
        // screen.
        if (middleLayer.getFingerprintLogin().shouldLoginWithNativeFingerprint()) {
            FingerprintDialogs.INSTANCE.showCommonLoginDialog(None.INSTANCE, false, getSupportFragmentManager());
        } else {
            showStandardLogin(None.INSTANCE);
        }
    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
        Fragment fragment = LoginFragmentFactory.INSTANCE.newInstance(
                middleLayer.getRepository(), middleLayer.getUrls(),
                afterLoginAction,
                null);
        // The feature flag chooses between the popup container and the main content container for
        // the login page.
        if (FeatureHelper.isLoginPopup(middleLayer)) {
            addPopupFragment(fragment);
        } else {
            addFragment(fragment);
        }
    }

    @Override
    public void showRegistration(GameInfo gameInfo) {
        // Shows the registration URL with a back button and without login button, sub-header or
        // search. The game is passed along with it.
        addFragment(ExternalPageFragment.builderWithBack()
                .withTitle(I18N.get("LOBBY_REGISTRATION_SCREEN_TITLE"))
                .withUrlId(UrlType.REGISTRATION.id())
                .withGameInfo(gameInfo)
                .noLoginButton()
                .noSubHeader()
                .noSearch()
                .build());
    }

    @Override
    public void showMenu() {

    }

    @Override
    public void showSearch() {
        addFragment(SearchFragment.newInstance());
    }

    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void launchApp(boolean isSuccessfullExit) {

    }

    @Override
    public void showSearch(String searchText) {
        addFragment(SearchFragment.newInstance(searchText));
    }

    @Override
    public void showDeposit() {
        showDeposit(UrlType.DEPOSIT, I18N.get("LOBBY_DEPOSIT_SCREEN_TITLE"));
    }

    @Override
    public void goToMainScreen() {
        navigateToMainScreen();
    }

    @Override
    public void showAutoLogin(String login, String password, String tempToken, String externalToken, Bundle extras) {
        // Replaces the current content instead of stacking, unlike the other pages.
        replaceFragment(AutoLoginFragment.newInstance(login, password, tempToken, externalToken, extras));
    }

    @Override
    public void startGameTour(GameTourModel gameTour) {
    }

    @Override
    public void runGame(LobbyGameInfo gameInfo, Bundle gameActivityOptions, Map<String, String> analyticsParams, GameTourModel gameTour) {
    }

    /**
     * The caller reads the game id, the mode and both skip flags from these extras under these
     * exact keys.
     */
    private void finishWithNewGame(String gameID, boolean realMode, boolean skipBrokenGameCheck, boolean skipKRiseCheck) {
        Intent data = new Intent();
        data.putExtra("gameID", gameID);
        data.putExtra("realMode", realMode);
        data.putExtra("SKIP_BROKEN_GAME_CHECK_KEY", skipBrokenGameCheck);
        data.putExtra("SKIP_KRISE_CHECK_KEY", skipKRiseCheck);
        setResult(RESULT_OK, data);
        supportFinishAfterTransition();
    }

    /**
     * The id and mode are stored under the same keys that onAlertButtonClicked reads back, so the
     * dialog's answer can finish with the right game.
     */
    private void showLaunchGameConfirmationMessage(String gameId, Map<String, String> analyticsParams, boolean realMode) {
        Bundle extras = new Bundle();
        extras.putString("gameID", gameId);
        extras.putBoolean("realMode", realMode);
        extras.putBundle("ANALYTIC_PARAMS", AndroidUtils.mapToBundle(analyticsParams));
        lobby.getCommonDialogs().showLaunchGameConfirmationMessage(this, extras);
    }

    @Override
    public void onAlertButtonClicked(int requestCode, int type, Bundle extras) {
        // The base class handles the click first. Only this one request code and button type
        // finish the activity.
        super.onAlertButtonClicked(requestCode, type, extras);
        // launch confirmation dialog, positive button
        if (requestCode == 29
                && type == 107) {
            // Both skip checks are false on this path, whatever the original launch parameters
            // held.
            finishWithNewGame(extras.getString("gameID"), extras.getBoolean("realMode"), false, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loginSubscription = RxBridge.create(middleLayer.getUserService().getLoginEventObservable())
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        // Any state other than LoggedIn, including a logout while this screen is
                        // open, ends the activity.
                        if (loginEvent.loginState != LoginState.LoggedIn) {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This releases the subscription made in the matching onStart, so no listener outlives the
        // started state.
        loginSubscription.unsubscribe();
    }
}
