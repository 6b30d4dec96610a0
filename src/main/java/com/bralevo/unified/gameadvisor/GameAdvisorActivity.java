/*
 * Hosts the game advisor fragment and reports the outcome to the starting screen through the
 * activity result. onCreate copies the template bundle from the starting intent into a cancelled
 * result. It also reads the real-mode, close-on-return and opened-games values that the navigator
 * callbacks rely on. The screen ends in one of several ways. A chosen game finishes with RESULT_OK
 * carrying gameID and realMode, after a confirmation dialog when more than one game is open. An OK
 * result from game details is forwarded. Going to the lobby returns a cancelled result with
 * close-on-return set. While started, a user-state subscription closes a real-mode screen on
 * logout.
 */
package com.bralevo.unified.gameadvisor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;

import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.gamedetails.GameDetailsActivity;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.multiple.MultipleGamesPlatform;

import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class GameAdvisorActivity extends BaseActivity implements GameAdvisorContract.Navigator {

    private static final String FM_TAG_GAME_ADVISOR = "GameAdvisorFragment";
    /**
     * The same key is read from the template bundle in onCreate and written into the result by
     * goToLobby.
     */
    private static final String KEY_GA_CLOSE_ON_RETURN = "ga_close_on_return";
    /**
     * onActivityResult matches on this code to forward the game details result.
     */
    public static final int REQUEST_CODE_GAME_DETAILS = 1000;
    /**
     * Defaults to true, but a present template bundle overwrites it, and getBoolean gives false
     * when the key is missing.
     */
    private boolean closeOnReturn = true;
    private GamesLobbyInterface lobby;
    private Subscription userStateSubscription;
    private boolean isRealMode;
    /**
     * Stays 0 without a template bundle; above 1 makes every launch ask for confirmation first.
     */
    private int numberOfOpenedGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When validation is needed, setup stops right after super.onCreate: no lobby, no result
        // and no layout are set.
        if (middleLayer.needValidation()) {
            return;
        }

        lobby = MultipleGamesPlatform.get().getLobby();

        Intent intent = getIntent();
        // Starts from a cancelled result that carries the caller's template extras, so a plain
        // back press still hands them back.
        Intent result = new Intent();
        Bundle bundle = intent.getBundleExtra(Intent.EXTRA_TEMPLATE);

        if (bundle != null) {
            result.putExtras(bundle);
        }

        if (bundle != null) {
            isRealMode = bundle.getBoolean("REAL_MODE");
            closeOnReturn = bundle.getBoolean(KEY_GA_CLOSE_ON_RETURN);
            numberOfOpenedGames = intent.getIntExtra("NUMBER_OF_OPENED_GAMES", 0);
        }

        setResult(RESULT_CANCELED, result);

        setContentView(R.layout.activity_game_advisor);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            String gameId = intent.getStringExtra(Intent.EXTRA_SUBJECT);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, GameAdvisorFragment.newInstance(gameId, closeOnReturn), FM_TAG_GAME_ADVISOR)
                    .commit();
        }

    }

    @Override
    public
    @IdRes
    int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @Override
    protected
    @IdRes
    int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data is forwarded and closes the advisor; a cancel from details
        // leaves the advisor open.
        if (requestCode == REQUEST_CODE_GAME_DETAILS) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(resultCode, data);
                supportFinishAfterTransition();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAlertButtonClicked(int alertId, int button, Bundle params) {
        super.onAlertButtonClicked(alertId, button, params);

        // Reads back the gameID and realMode keys that showLaunchGameConfirmationMessage stores in
        // the dialog bundle.
        if (alertId == 29 &&
                button == 107) {
            String gameId = params.getString("gameID");
            boolean realMode = params.getBoolean("realMode");
            finishWithNewGame(gameId, realMode);
        }

        if (alertId == 45) {
            // Goes through closeCurrentScreen so the close analytics event is sent before
            // finishing.
            closeCurrentScreen();
        }
    }

    /**
     * Packs the game id, mode and analytics params into the bundle that the lobby's common dialog
     * returns on a button click.
     */
    private void showLaunchGameConfirmationMessage(String gameId, Map<String, String> gameParams, boolean realMode) {
        Bundle message = new Bundle();

        message.putString("gameID", gameId);
        message.putBoolean("realMode", realMode);
        message.putBundle("ANALYTIC_PARAMS", AndroidUtils.mapToBundle(gameParams));

        lobby.getCommonDialogs().showLaunchGameConfirmationMessage(this, message);
    }


    @Override
    public void runGame(LaunchGameParams gameParams) {
        // With more than one game open, launching needs confirmation. Both the confirmation and
        // the direct path report real mode.
        if (numberOfOpenedGames > 1) {
            showLaunchGameConfirmationMessage(gameParams.gameId(), gameParams.getAnalyticsParams(), true);
        } else {
            finishWithNewGame(gameParams.gameId(), true);
        }
    }

    @Override
    public void runGameForDemo(GameInfo gameinfo, Bundle options, Map<String, String> gameParams) {
        // Same rule as runGame, with realMode false: with 2 opened games a confirmation is shown,
        // and with 0 or 1 the screen finishes at once.
        if (numberOfOpenedGames > 1) {
            showLaunchGameConfirmationMessage(gameinfo.getId(), gameParams, false);
        } else {
            finishWithNewGame(gameinfo.getId(), false);
        }
    }

    @Override
    public void openExternalApp(String externalAppUrl) {
    }

    @Override
    public void showGameDetails(LobbyGameInfo gameInfo, IGameItemView gameView) {
        // Started for result with REQUEST_CODE_GAME_DETAILS, so a game picked in details comes
        // back through onActivityResult.
        Intent intent = GameDetailsActivity.createStartingIntent(this, gameInfo, numberOfOpenedGames);
        startActivityForResult(intent, REQUEST_CODE_GAME_DETAILS);
    }


    @Override
    public void handlePromotionClick(PromotionItem userPromotion) {
    }

    @Override
    public void closeCurrentScreen() {
        // The gameId placeholder is filled from the same EXTRA_SUBJECT that chose the fragment's
        // game in onCreate.
        middleLayer
                .getAnalytics()
                .sendEvent(Events.just("close_game_adviser")
                        .withPlaceholder("{gameId}", getIntent().getStringExtra(Intent.EXTRA_SUBJECT)));

        supportFinishAfterTransition();
    }

    @Override
    public void goToLobby() {
        Intent intent = getIntent();
        Intent result = new Intent();
        Bundle bundle = intent.getBundleExtra(Intent.EXTRA_TEMPLATE);

        if (bundle != null) {
            result.putExtras(bundle);
        }
        // Unlike the result built in onCreate, this forces close-on-return to true and overrides
        // the template's value.
        result.putExtra(KEY_GA_CLOSE_ON_RETURN, true);

        setResult(RESULT_CANCELED, result);
        supportFinishAfterTransition();
    }

    @Override
    public void enqueueClosingCurrentScreen() {
        // Finishes directly, without the analytics event that closeCurrentScreen sends.
        supportFinishAfterTransition();
    }

    @Override
    public void showLogin() {
    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
    }

    @Override
    public void showRegistration(GameInfo inGameSuggestedInfo) {
    }

    @Override
    public void showMenu() {
    }

    @Override
    public void showSearch() {
    }

    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void launchApp(boolean showMaintenanceScreenIfRequired) {
    }

    @Override
    public void showSearch(String searchText) {
    }

    @Override
    public void showDeposit() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed in each onStart and released in onStop, so the logout check runs only while
        // the activity is started.
        userStateSubscription = RxBridge.create(middleLayer.getUserService().getUserStateObservable())
                .subscribe(new Action1<UserState>() {
                    @Override
                    public void call(UserState userState) {
                        // Close ga activity when logged out if it opened in real mode

                        if (isRealMode && !userState.isLoggedIn) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void goToMainScreen() {
        navigateToMainScreen();
    }

    @Override
    public void showAutoLogin(final String username, final String password, final String temptoken, String externalToken, final Bundle extras) {
    }

    @Override
    public void navigateToMainScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public void showSuccessfulRegistrationMessage() {
    }

    /**
     * Replaces the cancelled result with RESULT_OK carrying only gameID and realMode; the template
     * extras are not included.
     */
    private void finishWithNewGame(String gameId, boolean realMode) {
        Intent result = new Intent();

        result.putExtra("gameID", gameId);
        result.putExtra("realMode", realMode);

        setResult(RESULT_OK, result);
        supportFinishAfterTransition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the subscription made in onStart, so a stopped activity no longer reacts to
        // user-state changes.
        userStateSubscription.unsubscribe();
    }
}
